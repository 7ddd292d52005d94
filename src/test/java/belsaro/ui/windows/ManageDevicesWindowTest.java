/*
 * Builds ManageDevicesWindow on the event thread, with the device DAO and the RPCopyProtection of
 * a cleared H2 injector. The test then adds, edits and removes one device by clicking buttons and
 * answering the option panes the window opens. After each change it waits until the DAO, and for
 * removal also the table, shows the result, since that result does not show at once.
 */
package belsaro.ui.windows;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import belsaro.Constants;
import belsaro.TestDatabase;
import belsaro.database.dao.IDeviceDao;
import belsaro.database.data.Device;
import belsaro.licensing.RPCopyProtection;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.await;
import static belsaro.SwingTestSupport.click;
import static belsaro.SwingTestSupport.fill;
import static belsaro.SwingTestSupport.find;
import static belsaro.SwingTestSupport.showing;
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
        // The window is built on the event thread, and the list carries it out of the lambda.
        SwingUtilities.invokeAndWait(() -> created.add(new ManageDevicesWindow(null, dao, rpCopyProtection)));
        ManageDevicesWindow window = created.get(0);
        assertTrue(find(window, JLabel.class).get(0).getText().startsWith("Ohne gültige Lizenz"));

        click(window, "Hinzufügen...");
        // The first pane is confirmed with no input, which brings up the warning about the missing
        // Gerätenummer.
        answer(JOptionPane.OK_OPTION);
        assertEquals("Bitte geben Sie eine Gerätenummer ein.", answer(JOptionPane.OK_OPTION));
        // Twelve characters go into the device number but the assertions below expect ten stored,
        // and "8, 9" is split at the comma into two extra Mitarbeiter.
        fill(showing(JOptionPane.class), "1234567890AB", "7", "8, 9");
        answer(JOptionPane.OK_OPTION);
        await(() -> dao.getAll().size() == 1 ? true : null);
        Device device = dao.getAll().get(0);
        assertEquals("1234567890", device.getGeraeteNrStart());
        assertEquals(Arrays.asList("8", "9"), device.getZusaetzlicheMitarbeiterAsList());

        JTable table = find(window, JTable.class).get(0);
        // Bearbeiten and Entfernen work on the selected row, so row 0 is selected before each of
        // them.
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(window, "Bearbeiten...");
        fill(showing(JOptionPane.class), "1234567890", "11", "");
        answer(JOptionPane.OK_OPTION);
        await(() -> "11".equals(dao.getAll().get(0).getMitarbeiterNr()) ? true : null);
        // Column 1 shows the Mitarbeiter number, so this checks that the table was refreshed along
        // with the DAO.
        assertEquals("11", table.getValueAt(0, 1));

        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
        click(window, "Entfernen");
        answer(JOptionPane.YES_OPTION);
        // Removal counts as finished only when the DAO and the table are both empty.
        await(() -> dao.getAll().isEmpty() && table.getRowCount() == 0 ? true : null);
        SwingUtilities.invokeAndWait(window::dispose);
    }
}
