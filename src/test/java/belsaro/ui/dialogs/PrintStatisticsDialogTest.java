package belsaro.ui.dialogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.Test;

import belsaro.TestDatabase;
import belsaro.TestOrders;
import belsaro.documents.pdf.PdfDocument;
import belsaro.documents.pdf.statistiken.AuftragslisteByDate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Chooses a statistic over one day in the dialog and creates it through the progress dialog, as
 * "Erstellen" does.
 */
class PrintStatisticsDialogTest
{
    @Test
    void theChosenStatisticIsCreatedForTheChosenDays() throws Exception
    {
        TestOrders.database(TestDatabase.H2);
        Date day = new SimpleDateFormat("dd.MM.yyyy").parse("02.01.2024");
        PrintStatisticsDialog dialog = new PrintStatisticsDialog(null);
        SwingUtilities.invokeAndWait(() -> {
            dialog.statisticComboBox.setSelectedItem("Auftragsliste nach Datum");
            dialog.dateRangeCheckBox.setSelected(true);
            dialog.fromSpinner.setValue(day);
            dialog.untilSpinner.setValue(day);
        });

        PdfDocument statistic = dialog.createStatistic();
        assertEquals(AuftragslisteByDate.class, statistic.getClass());
        List<PdfDocument> created = new ArrayList<>();
        new PDFProcessingDialog(dialog).run(Collections.singleton(statistic), PDFProcessingDialog.PDFTask.GENERATE, created::addAll);
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(Collections.singletonList(statistic), created);
        try (PDDocument document = PDDocument.load(statistic.getOutputFile()))
        {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("B-4711"), text);
            assertFalse(text.contains("B-4712"), text);
        }
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
