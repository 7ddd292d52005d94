/*
 * Drives PrintStatisticsDialog on an H2 database filled by TestOrders. The dialog is shown on the
 * event thread, where the statistic, the first checkbox and both date spinners are then set. After
 * "Erstellen" is pressed, the test answers the success message, opens the PDF that the message
 * names with PDFBox, and checks that the statistic lists B-4711 and leaves out B-4712.
 */
package belsaro.ui.dialogs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.Test;

import belsaro.TestDatabase;
import belsaro.TestOrders;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.click;
import static belsaro.SwingTestSupport.find;
import static belsaro.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Chooses a statistic over one day in the dialog and presses "Erstellen", as a user does.
 */
class PrintStatisticsDialogTest
{
    @Test
    void theChosenStatisticIsCreatedForTheChosenDays() throws Exception
    {
        TestOrders.database(TestDatabase.H2);
        Date day = new SimpleDateFormat("dd.MM.yyyy").parse("02.01.2024");
        PrintStatisticsDialog dialog = new PrintStatisticsDialog(null);
        // invokeLater lets the test go on while the dialog is being shown; the component changes
        // that follow are also made on the event thread.
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        onEdt(() -> {
            find(dialog, JComboBox.class).get(0).setSelectedItem("Auftragsliste nach Datum");
            find(dialog, JCheckBox.class).get(0).doClick();
            List<JSpinner> spinners = find(dialog, JSpinner.class);
            // Both spinners get the same day, so the range covers 02.01.2024 alone.
            spinners.get(0).setValue(day);
            spinners.get(1).setValue(day);
        });
        click(dialog, "Erstellen");

        // The path is made absolute against the working directory because the expected message
        // carries the absolute path.
        File pdf = new File("OUTPUT/PDF/Auftragsliste nach Datum.pdf").getAbsoluteFile();
        assertEquals("Die Statistik wurde erstellt:\n" + pdf.getPath(), answer(JOptionPane.OK_OPTION));
        try (PDDocument document = PDDocument.load(pdf))
        {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("B-4711"), text);
            assertFalse(text.contains("B-4712"), text);
        }
        onEdt(dialog::dispose);
    }
}
