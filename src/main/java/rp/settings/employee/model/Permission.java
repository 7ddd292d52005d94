package rp.settings.employee.model;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Permission {
	
	//working
	protected Document xmlDocument;
	protected Element xmlElement;
	
	//transferred
	private String type;
	
	/**
	 * List codes submitted to an employee, usually only code permissions are available therefore this field
	 * provides the codes released for this employee.
	 * The objects will be lazily initiated on next <code>getCodes()</code> call.
	 */
	private ArrayList<String> codes;
	
	//DOM-helper
	/**
	 * @return DOM Element of this permission
	 */
	public Element getElement() {
		if(xmlElement == null) {
			xmlElement = createElement();
		}
		return xmlElement;
	}
	
	/**
	 * @return DOM Element of this permission
	 * <pre>
	 * &lt;permission type="1" ...</pre>
	 */
	public Element createElement() {
		return xmlDocument.createElement("permission");
	}
		
	/**
	 * @param element DOM element to be assigned to model
	 */
	Permission(Element element) {
		this.xmlElement = element;
		this.xmlDocument = element.getOwnerDocument();
	}

	/**
	 * Initialising <b>new</b> permission
	 * @param employee employee document to which this permission belongs
	 */
	Permission(Employee employee) {
		this.xmlDocument = employee.getElement().getOwnerDocument();
	}
	
	
	//Getter
	/**
	 * @return type
	 */
	public String getType() {
		if(type == null) {
			type = getElement().getAttribute("type");
		}
		return type;
	}
	
	/**
	 * Tests if the operation being applied to this permission is allowed.<br>
	 * -&gt; Is this permission simply existing or is this operation <b>explicitly</b> forbidden.
	 * <li>Text content "true" or "1" -&gt; TRUE
	 * <li>Text content "false" or "0" -&gt; FALSE
	 * <li>Anything else -&gt; TRUE
	 * @return <code>false</code> only if the permission is explicitly forbidden, elsewhere returns <code>true</code>
	 */
	public Boolean isGranted() {
		if(getElement().hasChildNodes() && getElement().getTextContent().isEmpty()) {
			return true;
		} else if(!getElement().getTextContent().isEmpty()) {
			if(getElement().getTextContent().equals("true") ||
					getElement().getTextContent().equals("1")) {
				return true;
			} else if(getElement().getTextContent().equals("false") ||
					getElement().getTextContent().equals("0")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Lazy initializes all codes of this permission.
	 * This method does <b>not</b> judge if these codes are also existing.
	 * 
	 * @return all codes linked to this permission	 
	 */
	public ArrayList<String> getCodes() {
		if (codes == null) {
			ArrayList<String> values = new ArrayList<String>();
			NodeList nodes = getElement().getChildNodes();
	
			for(int i=0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if(node.getTextContent() != null
						&& !(node.getNodeType() == Node.TEXT_NODE && node.getTextContent().trim().isEmpty())) {
					values.add(node.getTextContent());
				}
			}
			codes = values;
		}
		return codes;
	}
	
	/**
	 * @return the text content of the element, or <code>null</code> if empty
	 */
	public String getValue() {
		if(!getElement().getTextContent().isEmpty()) {
			return getElement().getTextContent();
		}
		return null;
	}

	//setter
	/**
	 * Also nullifies the member {@code type}, so the next query will return this value.
	 * 
	 * @param type type of the permission
	 */	
	public void setType(String type) {
		getElement().setAttribute("type", type);
		this.type = null;
	}
	
	/**
	 * Changes the text content of the permission (value).
	 * @param value new
	 */
	public void setValue(String value) {	
		if(getElement().hasChildNodes()) {
			NodeList nodes = getElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				getElement().removeChild(node);
			}
		}
		getElement().setTextContent(value);
		this.codes = null;
	}
}
