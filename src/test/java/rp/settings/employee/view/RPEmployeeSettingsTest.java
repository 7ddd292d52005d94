/*
 * Drives the employee dialog through a refused empty save and then a full save. It then reads the
 * employee back through EmployeeAccess with its cached document cleared. The email, the
 * "Kunden_Alle" grant and the country codes must all survive the round trip.
 */
package rp.settings.employee.view;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.clickAndWait;
import static belsaro.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Adds an employee in the employee window as MainWindow opens it and finds it after the store is
 * read again from its file; an empty number is refused.
 */
class RPEmployeeSettingsTest
{
    @Test
    void addedEmployeeIsFoundAfterReload() throws Exception
    {
        // The time-based suffix gives each run its own employee number, so the lookup below cannot
        // hit an employee left by an earlier run.
        String number = "T" + System.currentTimeMillis();
        List<RPEmployeeSettings> created = new ArrayList<>();
        // The dialog is constructed on the event thread with a null owner, and the list carries it
        // out of the lambda.
        SwingUtilities.invokeAndWait(() -> created.add(new RPEmployeeSettings(null)));
        RPEmployeeSettings dialog = created.get(0);
        List<JTextField> fields = find(dialog, JTextField.class);

        // Nothing is typed yet, so the number field is still empty when "Speichern" is pressed.
        clickAndWait(dialog, "Speichern");
        assertEquals("Bitte geben Sie eine Mitarbeiternummer ein.", answer(JOptionPane.OK_OPTION));

        SwingUtilities.invokeAndWait(() -> {
            // Indexes 0, 4, 7 and 11 are positions in the order find returns the dialog's text
            // fields, so changing the layout shifts them.
            fields.get(0).setText(number);
            fields.get(4).setText("Erika");
            fields.get(7).setText("erika@example.test");
            // The codes field takes a comma list: "DE, AT" must come back as ["DE", "AT"], without
            // the blank.
            fields.get(11).setText("DE, AT");
        });
        // This button is what grants "Kunden_Alle", as checked at the end.
        clickAndWait(dialog, "Kunden: alle");
        clickAndWait(dialog, "Speichern");
        // The dialog is closed before the store is reloaded, so the read below sees only what
        // "Speichern" wrote.
        SwingUtilities.invokeAndWait(dialog::dispose);

        // Dropping the static document through reflection forces getEmployeeByNumber to read the
        // stored data again.
        Field document = EmployeeAccess.class.getDeclaredField("document");
        document.setAccessible(true);
        document.set(null, null);
        Employee employee = EmployeeAccess.getEmployeeByNumber(number);
        assertEquals("erika@example.test", employee.getPersonalDetails().getEmail());
        assertTrue(employee.getPermission("Kunden_Alle").isGranted());
        assertEquals(Arrays.asList("DE", "AT"), employee.getPermission("Kunden_Laenderkennzeichen").getCodes());
    }
}
