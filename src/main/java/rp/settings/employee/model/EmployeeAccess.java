package rp.settings.employee.model;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import rp.settings.XmlStore;

/**
 * Access to the employee store, the XML file settings/employees.xml under the working directory:
 * <pre>
 * &lt;employees>&lt;employee id="1">&lt;number>10&lt;/number>...&lt;/employee>&lt;/employees></pre>
 * The file is read on first use and created empty when it does not exist. Changes stay in memory
 * until saveStore() writes them.
 */
public class EmployeeAccess {

	private static final File STORE_FILE = new File("settings/employees.xml");

	private static Document document;

	private static synchronized Document getDocument() {
		if (document == null) {
			document = XmlStore.load(STORE_FILE, "employees", "Mitarbeiterdatei");
		}
		return document;
	}

	/**
	 * @return all employees of the store, in file order
	 */
	public static synchronized ArrayList<Employee> getEmployees() {
		ArrayList<Employee> employees = new ArrayList<>();
		NodeList nodes = getDocument().getDocumentElement().getElementsByTagName("employee");
		for (int i = 0; i < nodes.getLength(); i++) {
			employees.add(new Employee((Element) nodes.item(i)));
		}
		return employees;
	}

	/**
	 * @param number personnel number
	 * @return the employee with this number, or <code>null</code> if there is none
	 */
	public static synchronized Employee getEmployeeByNumber(String number) {
		if (number == null) {
			return null;
		}
		for (Employee employee : getEmployees()) {
			if (number.equals(employee.getNumber())) {
				return employee;
			}
		}
		return null;
	}

	/**
	 * @return the highest id in the store, "0" if the store is empty
	 */
	public static synchronized String getLastEmployeeId() {
		int lastId = 0;
		for (Employee employee : getEmployees()) {
			lastId = Math.max(lastId, Integer.parseInt(employee.getId()));
		}
		return String.valueOf(lastId);
	}

	/**
	 * Adds a new, empty employee to the store; its id is the one after the given last id.
	 *
	 * @param lastId the highest id in use, see getLastEmployeeId()
	 */
	public static synchronized Employee createEmployee(String lastId) {
		Employee employee = new Employee(getDocument());
		employee.id = String.valueOf(Integer.parseInt(lastId) + 1);
		getDocument().getDocumentElement().appendChild(employee.getElement());
		return employee;
	}

	/**
	 * Writes the store to its file.
	 */
	public static synchronized void saveStore() {
		XmlStore.save(getDocument(), STORE_FILE, "Mitarbeiterdatei");
	}
}
