/*
 * Checks the order export against a database that TestOrders fills with two orders. A run over the
 * unexported orders writes one combined file and a .sha1 file of its bytes, leaves no lock file
 * and marks the orders exported, so a second run gets nothing and leaves the file as it was. When
 * the file cannot be written, both orders stay unexported. In per-order mode each order gets its
 * own file, and a later run of the same exporter in combined mode writes the combined file again.
 */
package belsaro.dataexport;

import com.google.inject.Injector;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Tag;

import belsaro.ApplicationPreferences;
import belsaro.TestDatabase;
import belsaro.TestOrders;
import belsaro.database.dao.IOrderDao;
import belsaro.exceptions.OperationFailedException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Exports two orders with positions from the database, as the export timer does: the unexported
 * orders are written once and are exported afterwards.
 */
@Tag("mysql")
class OrderExporterTest
{
    /**
     * Expected block of the first order: one K line, then one P line per position, with fields
     * split by semicolons, decimal commas and CRLF after every line. The files are compared as
     * whole strings, so any changed field or line ending fails the test.
     */
    private static final String ORDER_1 = "K;1;K-1;M-1;02.01.2024;;;;;;;0;;;;4711;02.01.2024;10:00:00;10:30:00;;;;;;;;;;;;;\r\n"
            + "P;A-1;2;10,00;;A-1;0;;\r\n"
            + "P;A-2;1;1,50;;A-2;0;;\r\n";
    /**
     * The combined file must hold ORDER_1 followed by ORDER_2, so the export has to write the
     * orders in this sequence.
     */
    private static final String ORDER_2 = "K;1;K-2;M-1;03.01.2024;;;;;;;0;;;;4712;03.01.2024;10:00:00;10:30:00;;;;;;;;;;;;;\r\n"
            + "P;A-1;1;10,00;;A-1;0;;\r\n";

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void unexportedOrdersAreWrittenOnceWithChecksum(String databaseType) throws Exception
    {
        // Each call builds a fresh injector over the given database type, holding the orders that
        // the two constants describe.
        Injector injector = TestOrders.database(databaseType);
        IOrderDao orderDao = injector.getInstance(IOrderDao.class);
        OrderExporter exporter = injector.getInstance(OrderExporter.class);

        exporter.exportOrders(orderDao.getUnexportedOrders(), false);
        // The path is relative to the working directory, so the file lands in EXPORT beside
        // wherever the tests run.
        File exportFile = new File("EXPORT/RPEXPORT.asc");
        assertEquals(ORDER_1 + ORDER_2, FileUtils.readFileToString(exportFile, Charset.defaultCharset()));
        // DigestUtils gives lowercase hex and the strings are compared exactly, so the .sha1 file
        // must hold only that digest, with no newline or file name.
        assertEquals(DigestUtils.sha1Hex(FileUtils.readFileToByteArray(exportFile)),
                FileUtils.readFileToString(new File("EXPORT/RPEXPORT.asc.sha1"), Charset.defaultCharset()));
        // The lock is gone once exportOrders returns, so it has been removed before the call
        // ended.
        assertFalse(new File("EXPORT/RPEXPORT.asc.lock").exists());

        // The first run marked both orders exported, so this query returns an empty list.
        assertTrue(orderDao.getUnexportedOrders().isEmpty());
        // Exporting the empty list must leave the earlier content in place, not truncate the file.
        exporter.exportOrders(orderDao.getUnexportedOrders(), false);
        assertEquals(ORDER_1 + ORDER_2, FileUtils.readFileToString(exportFile, Charset.defaultCharset()));
    }

    @Test
    void ordersStayUnexportedWhenTheExportFileCannotBeWritten() throws Exception
    {
        Injector injector = TestOrders.database(TestDatabase.H2);
        IOrderDao orderDao = injector.getInstance(IOrderDao.class);
        OrderExporter exporter = injector.getInstance(OrderExporter.class);
        // a file where the export folder should be
        FileUtils.writeStringToFile(new File("EXPORT/blocked"), "", Charset.defaultCharset());
        // EXPORT/blocked is a regular file, so the parent folder of this output cannot be created
        // and the write has to fail.
        exporter.setOutputFile(new File("EXPORT/blocked/RPEXPORT.asc"));

        // The failure surfaces as OperationFailedException, and the count of 2 afterwards shows no
        // order was marked as exported.
        assertThrows(OperationFailedException.class, () -> exporter.exportOrders(orderDao.getUnexportedOrders(), false));
        assertEquals(2, orderDao.getUnexportedOrders().size());
    }

    @Test
    void singleFileModeWritesOneFilePerOrderIntoTheExportFolder() throws Exception
    {
        Injector injector = TestOrders.database(TestDatabase.H2);
        ApplicationPreferences preferences = injector.getInstance(ApplicationPreferences.class);
        OrderExporter exporter = injector.getInstance(OrderExporter.class);
        // The mode is chosen by its display text. The finally restores the combined-mode text even
        // if the export throws, which the later combined export in this test relies on.
        preferences.setExportType("Für jeden Auftrag eine einzelne Datei");
        try
        {
            // getAll is used instead of the unexported list, so both orders are fed whatever their
            // exported flag.
            exporter.exportOrders(injector.getInstance(IOrderDao.class).getAll(), false);
        }
        finally
        {
            preferences.setExportType("Alle Aufträge in einer Datei");
        }
        // Each file is named Auftrag_B- plus the order's running number and holds exactly that
        // order's block.
        assertEquals(ORDER_1, FileUtils.readFileToString(new File("EXPORT/Auftrag_B-4711.asc"), Charset.defaultCharset()));
        assertEquals(ORDER_2, FileUtils.readFileToString(new File("EXPORT/Auftrag_B-4712.asc"), Charset.defaultCharset()));
        assertTrue(new File("EXPORT/Auftrag_B-4712.asc.sha1").exists());

        // the combined file of the same exporter stays where the settings put it
        exporter.exportOrders(injector.getInstance(IOrderDao.class).getAll(), false);
        assertEquals(ORDER_1 + ORDER_2, FileUtils.readFileToString(new File("EXPORT/RPEXPORT.asc"), Charset.defaultCharset()));
    }
}
