package rp.settings.employee.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Login {
	
	//working
	protected Document xmlDocument;
	protected Element xmlElement;
	
	//transferred
	private String  username,
					password;
	
	//DOM-helper
	/**
	 * @return DOM Element of this login
	 */
	public Element getElement() {
		if(xmlElement == null) {
			xmlElement = createElement();
		}
		return xmlElement;
	}
	/**
	 * @return DOM Element of this login
	 */
	public Element createElement() {		
		return xmlDocument.createElement("login");
	}
	
	
	/**
	 * @param element DOM element to be assigned to model
	 */
	Login(Element element) {
		this.xmlElement = element;
		this.xmlDocument = element.getOwnerDocument();
	}

	/**
	 * Initialising <b>new</b> login
	 * @param employee employee holding the logins
	 */
	Login(Employee employee) {
		this.xmlDocument = employee.getElement().getOwnerDocument();
	}
		
	//Getter
	/**
	 * @return username	 
	 */
	public String getUsername() { 
		if (username == null) {
			NodeList nodes = getElement().getElementsByTagName("username");
			if(nodes.getLength() > 0) {
				username = nodes.item(0).getTextContent();
			} else {
				username = null;
			}
		}
		return username; 
	}
	/**
	 * @return password
	 */
	public String getPassword() { 
		if (password == null) {
			NodeList nodes = getElement().getElementsByTagName("password");
			if(nodes.getLength() > 0) {
				password = nodes.item(0).getTextContent();
			} else {
				password = null;
			}
		}
		return password; 
	}
	
	//setter
	/**
	 * Also nullifies the member {@code username}, so the next query will return this value.
	 * <p>This sets the username for this instance.
	 * @param value new username
	 */
	public void setUsername(String value) {
		
		NodeList nodes = getElement().getElementsByTagName("username");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("username");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.username = null;
	}
		
	/**
	 * Also sets the credentials <b>unencrypted</b>
	 */		
	public void setPassword(String value) {
		
		NodeList nodes = getElement().getElementsByTagName("password");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("password");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.password = null;
	}

}
