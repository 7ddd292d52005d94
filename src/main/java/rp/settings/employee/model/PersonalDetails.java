package rp.settings.employee.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PersonalDetails {
	
	//working
	protected Document xmlDocument;
	protected Element xmlElement;
	
	//transferred
	private String  firstname,
					surname,
					phone,
					email,
					address_street,
					address_zip_code,
					address_city;
	
	//DOM-helper
	/**
	 * @return DOM Element of these personal details
	 */
	public Element getElement() {
		if(xmlElement == null) {
			xmlElement = createElement();
		}
		return xmlElement;
	}
	/**
	 * @return DOM Element of these personal details
	 */
	public Element createElement() {
		return xmlDocument.createElement("personal_details");
	}
	
	
	/**
	 * @param element DOM element to be assigned to model
	 */
	PersonalDetails(Element element) {
		this.xmlElement = element;
		this.xmlDocument = element.getOwnerDocument();
	}

	/**
	 * Initialising <b>new</b> personal details
	 * @param employee employee document to which these details belong
	 */
	PersonalDetails(Employee employee) {
		this.xmlDocument = employee.getElement().getOwnerDocument();
	}
	
	
	//Getter
	/**
	 * @return firstname	 */
	public String getFirstname() {
		if (firstname == null) {
			NodeList nodes = getElement().getElementsByTagName("firstname");
			if(nodes.getLength() > 0) {
				firstname = nodes.item(0).getTextContent();
			} else {
				firstname = null;
			}
		}
		return firstname;
	}
	/**
	 * @return surname	 */
	public String getSurname() { 
		if (surname == null) {
			NodeList nodes = getElement().getElementsByTagName("surname");
			if(nodes.getLength() > 0) {
				surname = nodes.item(0).getTextContent();
			} else {
				surname = null;
			}
		}
		return surname; 
	}
	/**
	 * @return phone	 
	 */
	public String getPhone() { 
		if (phone == null) {
			NodeList nodes = getElement().getElementsByTagName("phone");
			if(nodes.getLength() > 0) {
				phone = nodes.item(0).getTextContent();
			} else {
				phone = null;
			}
		}
		return phone; 
	}
	
	/**
	 * @return email	 
	 */
	public String getEmail() { 
		if (email == null) {
			NodeList nodes = getElement().getElementsByTagName("email");
			if(nodes.getLength() > 0) {
				email = nodes.item(0).getTextContent();
			} else {
				email = null;
			}
		}
		return email; 
	}
	
	/**
	 * @return address_street	 
	 */
	public String getAddress_street() { 
		if (address_street == null) {
			NodeList nodes = getElement().getElementsByTagName("address_street");
			if(nodes.getLength() > 0) {
				address_street = nodes.item(0).getTextContent();
			} else {
				address_street = null;
			}
		}
		return address_street; 
	}
	
	/**
	 * @return address_zip_code	 */
	public String getAddress_zip_code() { 
		if (address_zip_code == null) {
			NodeList nodes = getElement().getElementsByTagName("address_zip_code");
			if(nodes.getLength() > 0) {
				address_zip_code = nodes.item(0).getTextContent();
			} else {
				address_zip_code = null;
			}
		}
		return address_zip_code; 
	}
	
	/**
	 * @return address_city	 */
	public String getAddress_city() { 
		if (address_city == null) {
			NodeList nodes = getElement().getElementsByTagName("address_city");
			if(nodes.getLength() > 0) {
				address_city = nodes.item(0).getTextContent();
			} else {
				address_city = null;
			}
		}
		return address_city; 
	}
	
	//setter
	/**
	 * Sets the text of the child element, creating it if missing.
	 */
	public void setFirstname (String value) {
			
		NodeList nodes = getElement().getElementsByTagName("firstname");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("firstname");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.firstname = null;
	}
		
	/**
	 * Sets the text of the child element, creating it if missing.
	 */
	public void setSurname (String value) {
			
		NodeList nodes = getElement().getElementsByTagName("surname");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("surname");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.surname = null;
	}
	
	
	/**
	 * Sets the text of the child element, creating it if missing.
	 */
	public void setPhone (String value) {
			
		NodeList nodes = getElement().getElementsByTagName("phone");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("phone");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.phone = null;
	}
	
	/**
	 * Sets the text of the child element, creating it if missing.
	 */
	public void setEmail (String value) {
			
		NodeList nodes = getElement().getElementsByTagName("email");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("email");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.email = null;
	}
	
	/**
	 * Sets the text of the child element, creating it if missing.
	 */
	public void setAddress_street (String value) {
			
		NodeList nodes = getElement().getElementsByTagName("address_street");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("address_street");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.address_street = null;
	}
	
	/**
	 * Sets the text of the child element, creating it if missing.
	 */
	public void setAddress_zip_code (String value) {
			
		NodeList nodes = getElement().getElementsByTagName("address_zip_code");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("address_zip_code");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.address_zip_code = null;
	}
	
	/**
	 * Sets the text of the child element, creating it if missing.
	 */
	public void setAddress_city (String value) {
			
		NodeList nodes = getElement().getElementsByTagName("address_city");
		if(nodes.getLength() > 0) {
			Element node = (Element)nodes.item(0);
			node.setTextContent(value);
		} else {
			Element node = xmlDocument.createElement("address_city");
			node.setTextContent(value);
			getElement().appendChild(node);
		}
		this.address_city = null;
	}
	
}
