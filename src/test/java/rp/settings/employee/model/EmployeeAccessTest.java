package rp.settings.employee.model;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EmployeeAccessTest
{
    /**
     * A created employee is saved to the store file and read back from it.
     */
    @Test
    void createdEmployeeIsKeptInTheStoreFile() throws Exception
    {
        String number = "T" + System.nanoTime();
        String lastId = EmployeeAccess.getLastEmployeeId();
        Employee employee = EmployeeAccess.createEmployee(lastId);
        employee.setNumber(number);
        employee.getPersonalDetails().setEmail("vertreter@example.org");
        EmployeeAccess.saveStore();

        assertEquals(String.valueOf(Integer.parseInt(lastId) + 1), EmployeeAccess.getEmployeeByNumber(number).getId());
        NodeList stored = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(EmployeeAccess.STORE_FILE)
                .getDocumentElement().getElementsByTagName("employee");
        Employee reloaded = new Employee((Element) stored.item(stored.getLength() - 1));
        assertEquals(number, reloaded.getNumber());
        assertEquals("vertreter@example.org", reloaded.getPersonalDetails().getEmail());
    }
}
