/*
 * Turns a closed HTML table row into one TableRowElement built from the row's collected content,
 * and returns it as the only item of the result list. The row is placed in the table header, body
 * or footer according to the name of its parent tag. A run direction set on the row is copied onto
 * each of its cells, and the processor reports itself as a stack owner.
 */
package com.itextpdf.tool.xml.html.table;

import com.itextpdf.text.Element;
import com.itextpdf.tool.xml.Tag;
import com.itextpdf.tool.xml.WorkerContext;
import com.itextpdf.tool.xml.html.AbstractTagProcessor;
import com.itextpdf.tool.xml.html.pdfelement.HtmlCell;

import java.util.ArrayList;
import java.util.List;

public class TableRow extends AbstractTagProcessor {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.itextpdf.tool.xml.TagProcessor#end(com.itextpdf.tool.xml.WorkerContext,
	 * com.itextpdf.tool.xml.Tag, java.util.List)
	 */
	@Override
	public List<Element> end(final WorkerContext ctx, final Tag tag, final List<Element> currentContent) {
		TableRowElement row = null;
		List<Element> l = new ArrayList<Element>(1);
        
		// Parent names are compared case-insensitively; a row under any other parent, such as
		// directly under a table, is treated as a body row.
		if(tag.getParent().getName().equalsIgnoreCase("thead")){
			row = new TableRowElement(currentContent, TableRowElement.Place.HEADER);
		}else if (tag.getParent().getName().equalsIgnoreCase("tbody")) {
			row = new TableRowElement(currentContent, TableRowElement.Place.BODY);
		}else if (tag.getParent().getName().equalsIgnoreCase("tfoot")) {
			row = new TableRowElement(currentContent, TableRowElement.Place.FOOTER);
		}else{
			row = new TableRowElement(currentContent, TableRowElement.Place.BODY);
		}
        
		int direction = getRunDirection(tag);
		// Only a nonzero direction is pushed down; with 0 each cell keeps its own setting.
		if (direction != 0) {
			for(HtmlCell cell : row.getContent()) {
			    cell.setRunDirection(direction);
			}
		}
        
        l.add(row);
        
		return l;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.itextpdf.tool.xml.TagProcessor#isStackOwner()
	 */
	@Override
	public boolean isStackOwner() {
		return true;
	}

}
