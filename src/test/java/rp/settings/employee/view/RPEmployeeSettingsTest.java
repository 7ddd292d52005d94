package rp.settings.employee.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import rp.settings.employee.model.Employee;
import rp.settings.employee.model.EmployeeAccess;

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
        String number = "T" + System.currentTimeMillis();
        List<RPEmployeeSettings> created = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> created.add(new RPEmployeeSettings(null)));
        RPEmployeeSettings dialog = created.get(0);
        List<JTextField> fields = find(dialog, JTextField.class);

        click(dialog, "Speichern");
        assertEquals("Bitte geben Sie eine Mitarbeiternummer ein.", answer());

        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText(number);
            fields.get(4).setText("Erika");
            fields.get(7).setText("erika@example.test");
            fields.get(11).setText("DE, AT");
        });
        click(dialog, "Kunden: alle");
        click(dialog, "Speichern");
        SwingUtilities.invokeAndWait(dialog::dispose);

        Field document = EmployeeAccess.class.getDeclaredField("document");
        document.setAccessible(true);
        document.set(null, null);
        Employee employee = EmployeeAccess.getEmployeeByNumber(number);
        assertEquals("erika@example.test", employee.getPersonalDetails().getEmail());
        assertTrue(employee.getPermission("Kunden_Alle").isGranted());
        assertEquals(Arrays.asList("DE", "AT"), employee.getPermission("Kunden_Laenderkennzeichen").getCodes());
    }


    private static void click(Container container, String text) throws Exception
    {
        AbstractButton button = find(container, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get();
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static String answer() throws Exception
    {
        JOptionPane pane = await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> find(w, JOptionPane.class).stream()).findFirst().orElse(null));
        String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        await(() -> pane.isShowing() ? null : true);
        return message;
    }

    private static <T> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            if (child instanceof Container)
            {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static <T> T await(Callable<T> condition) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            T result = condition.call();
            if (result != null)
            {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
