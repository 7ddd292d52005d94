package rp.settings.custom.koziol.media.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Setting {
	protected Document xmlDocument;
	protected Element xmlElement;
	public final static String tagName = "setting";
	
	
	
	private String  key, 
					value;
	
	/**
	 * @param element DOM element to be assigned to model
	 */
	Setting(Element element) {
		this.xmlElement = element;
		this.xmlDocument = element.getOwnerDocument();
	}
	
	/**
	 * Initialising <b>new</b> setting
	 * @param document document to hold the data that is being set here
	 * @param key 
	 * @param value
	 */
	Setting(Document document, String key, String value) {
		this.xmlDocument = document;
		this.key = key;
		this.value = value;
	}
	
	
	/**
	 * Returns the setting as JAXP-W3C DOM Element
	 * 
	 * <pre>
	 * &lt;setting key="content path">OUTPUT/1/&lt;/setting></pre>
	 * @return DOM Element of this setting
	 */
	public Element getElement() {
		if(xmlElement == null) {
			xmlElement = createElement();
		}
		return xmlElement;
	}
	
	/**
	 * Returns the setting as new created JAXP-W3C DOM Element
	 * 
	 */
	public Element createElement() {
		Element element = xmlDocument.createElement(Setting.tagName);
		element.setAttribute("key", key);
		element.setTextContent(value);
		
		return element;
	}
	
	/**
	 * value
	 */
	public String getValue() { return getElement().getTextContent(); }
	/**
	 * key
	 */
	public String getKey() { 
		if (key == null) {
			key = getElement().getAttribute("key");
		}
		return key;
	}
	
	//setter
	/**
	 * Changes the text content of the setting.
	 * <p>Please consider: the text content is <b>not</b> inserted as xml structure.
	 * @param value new content of xml item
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
	}
	
}
