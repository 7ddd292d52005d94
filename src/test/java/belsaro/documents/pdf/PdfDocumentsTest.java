/*
 * Builds the order PDFs and the statistics PDFs from the TestOrders data and checks the text
 * PDFBox extracts from them. Before any test, the files under src/main/dist are copied into the
 * working directory. The text helper creates a document, asserts it was created and reads its
 * output file back with positional sorting, which the regular expressions rely on. Preferences
 * changed for a case are reset in finally blocks.
 */
package belsaro.documents.pdf;

import com.google.inject.Injector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Tag;

import belsaro.ApplicationPreferences;
import belsaro.TestDatabase;
import belsaro.TestOrders;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.data.Order;
import belsaro.documents.pdf.impl.PdfAuftragMulti;
import belsaro.documents.pdf.impl.PdfOrderWithPictures;
import belsaro.documents.pdf.statistiken.Artikelhitliste;
import belsaro.documents.pdf.statistiken.Auftragsliste;
import belsaro.documents.pdf.statistiken.AuftragslisteByDate;
import belsaro.documents.pdf.statistiken.AuftragslisteByValue;
import pdf.KoziolAuftragPdf;
import rp.settings.employee.model.EmployeeAccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Creates the order PDFs and the statistics from the orders of TestOrders with the files the
 * program ships for its working directory, and reads their text back.
 */
@Tag("mysql")
class PdfDocumentsTest
{
    /**
     * Day, month, year, hour and minute; used only to build the bounds of the date filter.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    @BeforeAll
    static void copyWorkingDirectoryFiles() throws Exception
    {
        // When basedir is unset, File treats the null parent as absent, so the copy reads
        // src/main/dist relative to the working directory.
        FileUtils.copyDirectory(new File(System.getProperty("basedir"), "src/main/dist"), new File("."));
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void theOrderPdfThatTheFactoryPicksHoldsTheOrder(boolean withPictures) throws Exception
    {
        Injector injector = TestOrders.database(TestDatabase.H2);
        ApplicationPreferences preferences = injector.getInstance(ApplicationPreferences.class);
        // This preference decides which PDF class the factory returns, as the next assertion
        // checks.
        preferences.setPrintWithPictures(withPictures);
        try
        {
            for (Order order : injector.getInstance(IOrderDao.class).getAll())
            {
                PdfDocument pdf = injector.getInstance(PdfAuftragFactory.class).createPdfAuftrag(order, new File("OUTPUT/PDF/Auftrag.pdf"));
                // The class is compared exactly, so a subclass of either expected type fails.
                assertEquals(withPictures ? PdfOrderWithPictures.class : PdfAuftragMulti.class, pdf.getClass());
                String text = text(pdf);
                // The heading, the document number (B- plus the running number) and an article
                // name must all appear in each order's text.
                assertTrue(text.contains("Auftrag " + order.getLaufnummer()), text);
                assertTrue(text.contains("Belegnummer: B-" + order.getLaufnummer()), text);
                assertTrue(text.contains("Tasse"), text);
            }
        }
        finally
        {
            // Reset even when an assertion fails, so later tests in the run see the plain layout.
            preferences.setPrintWithPictures(false);
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void eachStatisticListsTheOrders(String databaseType) throws Exception
    {
        Injector injector = TestOrders.database(databaseType);
        IOrderDao orderDao = injector.getInstance(IOrderDao.class);
        ICustomerDao customerDao = injector.getInstance(ICustomerDao.class);
        File file = new File("OUTPUT/PDF/Statistik.pdf");

        // The hit list ranks articles by quantity. A-1 totals 3, from quantity 2 in the first
        // order and 1 in the second. The dot in "1.50" is a regex wildcard, so either decimal
        // separator matches.
        String text = text(new Artikelhitliste(file, injector.getInstance(DataSource.class), injector.getInstance(IArticleDao.class)));
        assertTrue(text.matches("(?s).*1 A-1 Tasse 3 10,00.*2 A-2 Teller 1 1.50.*"), text);

        // Orders are grouped by employee. The totals 21 and 22 add up to the grand total of 43,
        // and [.,] accepts either separator.
        text = text(new Auftragsliste(file, orderDao, customerDao));
        assertTrue(text.matches("(?s).*Vertreter V-1\\s+Auftrag.*\\s4711 B-4711 K-1\\s+V-1 02.01.2024 2 21[.,]00.*"), text);
        assertTrue(text.matches("(?s).*Vertreter V-2\\s+Auftrag.*\\s4712 B-4712 K-2\\s+V-2 03.01.2024 1 22[.,]00.*Gesamtsumme: 43[.,]00.*"), text);

        // By date, 4711 comes before 4712.
        text = text(new AuftragslisteByDate(file, orderDao, customerDao));
        assertTrue(text.matches("(?s).*4711 B-4711.*4712 B-4712.*Summe: 43[.,]00.*"), text);

        // By value the sequence flips: 4712 at 22 comes before 4711 at 21, so this list is sorted
        // by descending value.
        text = text(new AuftragslisteByValue(file, orderDao, customerDao));
        assertTrue(text.matches("(?s).*4712 B-4712.*4711 B-4711.*Summe: 43[.,]00.*"), text);
    }

    @Test
    void aStatisticOverAnEmptyDateRangeListsNoOrder() throws Exception
    {
        Injector injector = TestOrders.database(TestDatabase.H2);
        Auftragsliste auftragsliste = new Auftragsliste(new File("OUTPUT/PDF/Statistik.pdf"),
                injector.getInstance(IOrderDao.class), injector.getInstance(ICustomerDao.class));
        // A range with no orders plus an employee filter must give an empty list that still prints
        // a grand total of zero.
        auftragsliste.addDateRangeFilter(DATE.parse("01.01.2000 00:00"), DATE.parse("31.01.2000 00:00"));
        auftragsliste.addEmployeeNumberFilter("V-1");

        String text = text(auftragsliste);
        assertFalse(text.contains("4711"), text);
        assertTrue(text.matches("(?s).*Gesamtsumme: 0[.,]00.*"), text);
    }

    @Test
    void aPartnerOrderOfANewCustomerShowsTheAddressOfTheOrder() throws Exception
    {
        Injector injector = TestOrders.database(TestDatabase.H2);
        // EmployeeAccess is static and the employee may survive from an earlier run, so it is
        // created only when missing.
        if (EmployeeAccess.getEmployeeByNumber("90301") == null)
        {
            EmployeeAccess.createEmployee(EmployeeAccess.getLastEmployeeId()).setNumber("90301");
        }
        // This order is never saved and its customer number matches no customer, so the address
        // can only come from Name1.
        Order order = new Order();
        order.setLaufnummer(4713);
        order.setKundennummer("NEW-1");
        order.setName1("Neukunde GmbH");
        order.setMitarbeiternummer("90301");
        // No positions are passed; the check concerns only the address block.
        KoziolAuftragPdf pdf = injector.getInstance(PdfAuftragFactory.class)
                .createKoziolPdfAuftrag(order, Collections.emptyList(), KoziolAuftragPdf.LANG_GERMAN, "EUR");
        pdf.createPdf();
        try (PDDocument document = PDDocument.load(pdf.getFile()))
        {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("Neukunde GmbH"), text);
        }
    }

    private static String text(PdfDocument pdf) throws Exception
    {
        pdf.createPdf();
        assertTrue(pdf.isCreated());
        try (PDDocument document = PDDocument.load(pdf.getOutputFile()))
        {
            PDFTextStripper stripper = new PDFTextStripper();
            // Sorting by position gives text in page order, which the ordered patterns above
            // depend on.
            stripper.setSortByPosition(true);
            return stripper.getText(document);
        }
    }
}
