package view;

import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.Callable;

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
        injector.getInstance(OrderExporter.class).exportOrders(injector.getInstance(IOrderDao.class).getUnexportedOrders(), false);
        FileUtils.deleteDirectory(new File("EXPORT"));

        DataExportDialog dialog = injector.getInstance(UiModule.DataExportDialogFactory.class).create(new JFrame());
        SwingUtilities.invokeLater(dialog::showDialog);
        JTable table = await(() -> dialog.isShowing() ? find(dialog, JTable.class) : null);
        SwingUtilities.invokeAndWait(() -> {
            int row = "B-4712".equals(table.getValueAt(0, 1)) ? 0 : 1;
            table.setRowSelectionInterval(row, row);
        });
        SwingUtilities.invokeLater(find(dialog, AbstractButton.class, "Exportieren")::doClick);

        JOptionPane message = await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .map(w -> find(w, JOptionPane.class)).filter(p -> p != null).findFirst().orElse(null));
        assertEquals("1 Aufträge wurden exportiert.", message.getMessage());
        SwingUtilities.invokeAndWait(() -> message.setValue(JOptionPane.OK_OPTION));
        await(() -> dialog.isShowing() ? null : true);
        assertTrue(FileUtils.readFileToString(new File("EXPORT/RPEXPORT.asc"), Charset.defaultCharset()).matches("K;1;K-2;[^\n]*\n(P;[^\n]*\n)$"));
    }

    private static <T> T find(Container container, Class<T> type)
    {
        return find(container, type, null);
    }

    /** The first component of that type, with that text if text is given. */
    private static <T> T find(Container container, Class<T> type, String text)
    {
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
            {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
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
