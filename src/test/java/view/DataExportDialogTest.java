/*
 * Checks re-export through the "Datenneuexport…" dialog. Two test orders are exported once and
 * their output folder is deleted. The dialog is then opened, one order's row is selected and
 * "Exportieren" is pressed. The freshly written RPEXPORT.asc must hold just that order.
 */
package view;

import com.google.inject.Injector;

import java.io.File;
import java.nio.charset.Charset;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import belsaro.TestDatabase;
import belsaro.TestOrders;
import belsaro.dataexport.OrderExporter;
import belsaro.database.dao.IOrderDao;
import belsaro.ui.UiModule;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.await;
import static belsaro.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * "Datenneuexport…": the user picks one of two exported orders, which is written once more.
 */
class DataExportDialogTest
{
    @Test
    void theChosenOrderIsExportedAgain() throws Exception
    {
        Injector injector = TestOrders.database(TestDatabase.H2);
        // The first export marks both orders as exported. Deleting EXPORT afterwards leaves only
        // the re-export's output to check.
        injector.getInstance(OrderExporter.class).exportOrders(injector.getInstance(IOrderDao.class).getUnexportedOrders(), false);
        FileUtils.deleteDirectory(new File("EXPORT"));

        DataExportDialog dialog = injector.getInstance(UiModule.DataExportDialogFactory.class).create(new JFrame());
        SwingUtilities.invokeLater(dialog::showDialog);
        // Polls until the dialog is showing and its table can be found.
        JTable table = await(() -> dialog.isShowing() ? find(dialog, JTable.class, null) : null);
        SwingUtilities.invokeAndWait(() -> {
            // The row order is not fixed, so the row holding "B-4712" in column 1 is picked: row 0
            // if it is there, otherwise row 1.
            int row = "B-4712".equals(table.getValueAt(0, 1)) ? 0 : 1;
            table.setRowSelectionInterval(row, row);
        });
        // invokeLater is used because the click leads to a message box, and answer handles that
        // box from the test thread.
        SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Exportieren")::doClick);

        assertEquals("1 Aufträge wurden exportiert.", answer(JOptionPane.OK_OPTION));
        await(() -> dialog.isShowing() ? null : true);
        // The pattern allows exactly one K line for customer "K-2" followed by exactly one P line
        // and the end of the file.
        assertTrue(FileUtils.readFileToString(new File("EXPORT/RPEXPORT.asc"), Charset.defaultCharset()).matches("K;1;K-2;[^\n]*\n(P;[^\n]*\n)$"));
    }
}
