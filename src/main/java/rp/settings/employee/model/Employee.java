package rp.settings.employee.model;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Employee {
	
	//working
	protected Document xmlDocument;
	protected Element xmlElement;
	
	//transferred
	/**
	 * Identification attribute for internal reference.
	 */
	protected String id;
	
	/**
	 * Personnel number 
	 */
	private String  number,
					/**
					 * Alternate access token.
					 */
					token;
	/**
	 * Login access credentials
	 */
	private Login login;
	/**
	 * Map of permissions (per employee)
	 */
	private Map<String, Permission> permissions;
	/**
	 * PersonalDetails child model class
	 */
	private PersonalDetails personalDetails;
	/**
	 * Date of last change to employee
	 */
	private String last_change,
	/**
	 * Date of creation of employee object
	 */
					created;
	
	//DOM-helper
	/**
	 * @return DOM Element of this employee
	 */
	public Element getElement() {
		if(xmlElement == null) {
			xmlElement = createElement();
		}
		return xmlElement;
	}
	/**
	 * @return DOM Element of this employee
	 */
	public Element createElement() {
		Element element = xmlDocument.createElement("employee");
		element.setAttribute("id", id);
		return element;
	}
	
	
	/**
	 * @param element DOM element to be assigned to model
	 */
	Employee(Element element) {
		this.xmlElement = element;
		this.xmlDocument = element.getOwnerDocument();
	}

	/**
	 * Initialising <b>new</b> employee
	 * @param document document to hold the data that is being set here
	 */
	Employee(Document document) {
		this.xmlDocument = document;
	}


	//Getter
	/**
	 * @return id, caution: Returns the ID attribute from the DOM element 
	 */	
	public String getId() { 
		if (id == null) {
			id = getElement().getAttribute("id");
		}
		return id; 
	}
	/**
	 * @return number
	 */	
	public String getNumber() { 
		if (number == null) {
			NodeList nodes = getElement().getElementsByTagName("number");
			if(nodes.getLength() > 0) {
				number = nodes.item(0).getTextContent();
			} else {
				number = null;
			}
		}
		return number; 
	}
	/**
	 * @return token
	 */	
	public String getToken() { 
		if (token == null) {
			NodeList nodes = getElement().getElementsByTagName("token");
			if(nodes.getLength() > 0) {
				token = nodes.item(0).getTextContent();
			} else {
				token = null;
			}
		}
		return token; 
	}
	/**
	 * @return Login instance of this employee, will be created if not existing
	 */	
	public Login getLogin() { 
		if (login == null) {
			NodeList nodes = getElement().getElementsByTagName("login");
			if(nodes.getLength() > 0) {
				login = new Login((Element)nodes.item(0));
			} else {
				login = new Login(this);
				getElement().appendChild(login.getElement());
			}
		}
		return login; 
	}
	
	/**
	 * @return permissions field, not loaded from the DOM element
	 */
	public Map<String, Permission> getPermissions() { 
		return permissions; 
	}
	
	/**
	 * @return PersonalDetails instance of this employee, will be created if not existing (!)
	 */	
	public PersonalDetails getPersonalDetails() {
				
		if (personalDetails == null) {
			NodeList nodes = getElement().getElementsByTagName("personal_details");
			if(nodes.getLength() > 0) {
				personalDetails = new PersonalDetails((Element)nodes.item(0));
			} else {
				personalDetails = new PersonalDetails(this);
				getElement().appendChild(personalDetails.getElement());
			}
		}
		return personalDetails; 
	}
	
	/**
	 * @return date of last change	 */	
	public String getLast_change() { 
		if (last_change == null) {
			NodeList nodes = getElement().getElementsByTagName("last_change");
			if(nodes.getLength() > 0) {
				last_change = nodes.item(0).getTextContent();
			} else {
				last_change = null;
			}
		}
		return last_change; 
	}
	
	/**
	 * @return date of creation	 */	
	public String getCreated() { 
		if (created == null) {
			NodeList nodes = getElement().getElementsByTagName("created");
			if(nodes.getLength() > 0) {
				created = nodes.item(0).getTextContent();
			} else {
				created = null;
			}
		}
		return created; 
	}
	
	//setter		
	public void setNumber(String number) {
		NodeList nodes = getElement().getElementsByTagName("number");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(number);
		} else {
			Element node = xmlDocument.createElement("number");
			node.setTextContent(number);
			getElement().appendChild(node);
		}
		this.number = null;
	}
	/**
	 * Also sets the credentials <b>unencrypted</b>
	 */		
	public void setToken(String token) {
		NodeList nodes = getElement().getElementsByTagName("token");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(token);
		} else {
			Element node = xmlDocument.createElement("token");
			node.setTextContent(token);
			getElement().appendChild(node);
		}
		this.token = null;
	}	
	public void setLast_change(String last_change) {	
		NodeList nodes = getElement().getElementsByTagName("last_change");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(last_change);
		} else {
			Element node = xmlDocument.createElement("last_change");
			node.setTextContent(last_change);
			getElement().appendChild(node);
		}
		this.last_change = null;
	}
	
	
	//relational
	/**
	 * Searches the child permission with the given {@code type} and returns it.
	 * 
	 * @param type type attribute of the permission
	 * @return Permission of the given type on <b>success</b>, otherwise <code>null</code>
	 */
	public Permission getPermission(String type) {
		NodeList nodes = getElement().getChildNodes();
		for(int i = 0; i < nodes.getLength(); i++) {
			if(!(nodes.item(i) instanceof Element)) { continue; }
			Element node = (Element) nodes.item(i);
			if(node.hasAttribute("type") && node.getAttribute("type").equals(type)) {
				return new Permission(node);
			}
		}
		return null;
	}

	/**
	 * When the given type does not exist it will be newly created.
	 * Otherwise the existing perission and its value will be overwritten.
	 * <p>The values has its own data type (is `Precise Data Typed')
	 * @param type identifier for specific action
	 * @param value is type Boolean
	 */
	public void setPermission(String type, Boolean value) {
		Permission p = getPermission(type);
		if(p == null) {			
			p = new Permission(this);
			getElement().appendChild(p.getElement());			
		}
		p.setType(type);
		if(value) {
			p.getElement().setTextContent("true");
		} else {
			p.getElement().setTextContent("false");
		}
	}
	/**
	 * When the given type does not exist it will be newly created.
	 * Otherwise the existing perission and its value will be overwritten.
	 * <p>The values has its own data type (is `Precise Data Typed')
	 * @param type identifier for specific action
	 * @param value to be set all other codes of that group will be removed
	 */
	public void setPermission(String type, String value) {
		Permission p = getPermission(type);
		if(p == null) {			
			p = new Permission(this);
			getElement().appendChild(p.getElement());			
		}
		p.setType(type);
		p.getElement().setTextContent(value);
	}	
	
	/**
	 * When the given type does not exist it will be newly created.
	 * Otherwise the existing permission and its value will be overwritten.
	 * <p>The values has its own data type (is `Precise Data Typed')
	 * @param type identifier for specific action
	 * @param codes to be set all other codes of that group will be removed
	 */
	public void setPermission(String type, ArrayList<String> codes) {
		if(codes == null) { return; }
		Permission p = getPermission(type);
		if(p == null) {
			p = new Permission(this);
			getElement().appendChild(p.getElement());
		}
		p.setType(type);
		//remove old codes, backwards because the node list is live
		NodeList oldCodes = p.getElement().getChildNodes();
		for(int i = oldCodes.getLength() - 1; i >= 0; i--) {
			p.getElement().removeChild(oldCodes.item(i));
		}
		//write fresh codes
		for (String code : codes) {
			boolean skip = false;
			for(int i = 0; i < p.getElement().getChildNodes().getLength(); i++) {
				Element element = (Element) p.getElement().getChildNodes().item(i);
				if(element.getTextContent().equals(code)) {
					skip = true;
				}
			}
			if(!skip) {
				Element codeElement = xmlDocument.createElement("code");
				codeElement.setTextContent(code);
				p.getElement().appendChild(codeElement);
			}
		}
	}
	
	/**
	 * Returns the number of the employee
	 */
	@Override
	public String toString() { return String.valueOf(this.getNumber()); }
	
}
