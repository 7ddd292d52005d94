package belsaro.ui.windows;

import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import belsaro.Constants;
import belsaro.TestDatabase;
import belsaro.database.dao.IDeviceDao;
import belsaro.database.data.Device;
import belsaro.licensing.RPCopyProtection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Opens the device window as MainWindow does (no licence file) and adds, edits and removes a
 * device through it; an empty device number is refused.
 */
class ManageDevicesWindowTest
{
    @Test
    void devicesAreAddedEditedAndRemoved() throws Exception
    {
        Injector injector = TestDatabase.create(TestDatabase.H2);
        TestDatabase.clear(injector);
        IDeviceDao dao = injector.getInstance(IDeviceDao.class);
        RPCopyProtection rpCopyProtection = injector.getInstance(RPCopyProtection.class);
        rpCopyProtection.init(Constants.DEFAULT_LICENCE_FILE);
        List<ManageDevicesWindow> created = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> created.add(new ManageDevicesWindow(null, dao, rpCopyProtection)));
        ManageDevicesWindow window = created.get(0);
        assertTrue(find(window, JLabel.class).get(0).getText().startsWith("Ohne gültige Lizenz"));

        click(window, "Hinzufügen...");
        answer(JOptionPane.OK_OPTION);
        assertEquals("Bitte geben Sie eine Gerätenummer ein.", answer(JOptionPane.OK_OPTION));
        fill("1234567890AB", "7", "8, 9");
        await(() -> dao.getAll().size() == 1 ? true : null);
        Device device = dao.getAll().get(0);
        assertEquals("1234567890", device.getGeraeteNrStart());
        assertEquals(Arrays.asList("8", "9"), device.getZusaetzlicheMitarbeiterAsList());

        JTable table = find(window, JTable.class).get(0);
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(window, "Bearbeiten...");
        fill("1234567890", "11", "");
        await(() -> "11".equals(dao.getAll().get(0).getMitarbeiterNr()) ? true : null);
        assertEquals("11", table.getValueAt(0, 1));

        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(window, "Entfernen");
        answer(JOptionPane.YES_OPTION);
        await(() -> dao.getAll().isEmpty() && table.getRowCount() == 0 ? true : null);
        SwingUtilities.invokeAndWait(window::dispose);
    }


    /** Fills the fields of the device form that is showing and confirms it. */
    private static void fill(String... texts) throws Exception
    {
        JOptionPane pane = showingPane();
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = find(pane, JTextField.class);
            for (int i = 0; i < texts.length; i++)
            {
                fields.get(i).setText(texts[i]);
            }
        });
        answer(JOptionPane.OK_OPTION);
    }

    private static void click(Container container, String text)
    {
        AbstractButton button = find(container, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get();
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Answers the message, question or form that is showing and returns its message. */
    private static String answer(int option) throws Exception
    {
        JOptionPane pane = showingPane();
        String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        await(() -> pane.isShowing() ? null : true);
        return message;
    }

    private static JOptionPane showingPane() throws Exception
    {
        return await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> find(w, JOptionPane.class).stream()).findFirst().orElse(null));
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
