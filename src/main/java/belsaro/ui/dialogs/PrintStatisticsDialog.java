/*
 * Lets the user pick one of four statistics, optionally narrow the order lists by a date range and
 * a Vertreternummer, and produce the PDF, optionally printing it afterwards. One actionPerformed
 * handles the three buttons, the combo box and the check box; the last two only refresh which
 * filter fields are enabled. onCreate builds the document through createStatistic and generates it
 * in a PDFProcessingDialog. Printing is chained as a second PDFProcessingDialog from the first
 * one's finish listener, so it only starts for a document that was actually created.
 */
package belsaro.ui.dialogs;

import com.google.common.base.Strings;
import com.google.inject.Injector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.border.EmptyBorder;

import belsaro.Constants;
import belsaro.Main;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IOrderDao;
import belsaro.documents.pdf.PdfDocument;
import belsaro.documents.pdf.statistiken.Artikelhitliste;
import belsaro.documents.pdf.statistiken.Auftragsliste;
import belsaro.documents.pdf.statistiken.AuftragslisteByDate;
import belsaro.documents.pdf.statistiken.AuftragslisteByValue;

/**
 * Modal dialog that creates one of the statistics as a PDF in OUTPUT/PDF, or creates and prints
 * it. The order lists can be limited to a date range and a Vertreternummer; the Artikelhitliste
 * always covers all positions.
 */
@SuppressWarnings("serial")
public class PrintStatisticsDialog extends JDialog implements ActionListener {

    /**
     * The index in this array picks the case in createStatistic, and the entry becomes the output
     * file name, so order and switch must stay in step; index 0 is the unfiltered Artikelhitliste.
     */
    private static final String[] STATISTICS = { "Artikelhitliste", "Auftragsliste", "Auftragsliste nach Datum", "Auftragsliste nach Auftragswert" };

    private final JComboBox<String> statisticComboBox = new JComboBox<>(STATISTICS);
    private final JCheckBox dateRangeCheckBox = new JCheckBox("Nur Aufträge im Zeitraum");
    private final JSpinner fromSpinner = new JSpinner(new SpinnerDateModel());
    private final JSpinner untilSpinner = new JSpinner(new SpinnerDateModel());
    private final JTextField employeeNumberTextField = new JTextField();
    private final JButton createButton = new JButton("Erstellen");
    private final JButton printButton = new JButton("Drucken");
    private final JButton closeButton = new JButton("Schliessen");

    public PrintStatisticsDialog(Window owner) {
        super(owner, "Statistiken", ModalityType.APPLICATION_MODAL);

        // Both dates start at midnight, the range covers the current month up to today.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        untilSpinner.setValue(today.getTime());
        // The until value is taken before the day is moved back, so on the 17th the range runs
        // from the 1st to the 17th, both at 00:00.
        today.set(Calendar.DAY_OF_MONTH, 1);
        fromSpinner.setValue(today.getTime());
        // The editors show only day, month and year; the time stays at the midnight set above.
        fromSpinner.setEditor(new JSpinner.DateEditor(fromSpinner, "dd.MM.yyyy"));
        untilSpinner.setEditor(new JSpinner.DateEditor(untilSpinner, "dd.MM.yyyy"));

        // Zero rows with two columns lets the grid grow by label-field pairs; the empty label
        // fills the cell beside the check box so the pairs stay aligned.
        JPanel fieldsPanel = new JPanel(new GridLayout(0, 2, 5, 5));
        fieldsPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        fieldsPanel.add(new JLabel("Statistik:"));
        fieldsPanel.add(statisticComboBox);
        fieldsPanel.add(dateRangeCheckBox);
        fieldsPanel.add(new JLabel());
        fieldsPanel.add(new JLabel("Von:"));
        fieldsPanel.add(fromSpinner);
        fieldsPanel.add(new JLabel("Bis:"));
        fieldsPanel.add(untilSpinner);
        fieldsPanel.add(new JLabel("Vertreternummer (leer = alle):"));
        fieldsPanel.add(employeeNumberTextField);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(closeButton);
        buttonPanel.add(printButton);
        buttonPanel.add(createButton);

        getContentPane().add(fieldsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        statisticComboBox.addActionListener(this);
        dateRangeCheckBox.addActionListener(this);
        createButton.addActionListener(this);
        printButton.addActionListener(this);
        closeButton.addActionListener(this);
        // Called once here so the initial state matches index 0, the Artikelhitliste, with its
        // filters disabled.
        updateFilterFields();

        pack();
        setLocationRelativeTo(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == closeButton) {
            dispose();
        } else if (source == createButton) {
            onCreate(false);
        } else if (source == printButton) {
            onCreate(true);
        } else {
            // Any other source is the combo box or the check box, which only change which filter
            // fields are enabled.
            updateFilterFields();
        }
    }

    /**
     * The Artikelhitliste has no filters.
     */
    private void updateFilterFields() {
        boolean filterable = statisticComboBox.getSelectedIndex() > 0;
        dateRangeCheckBox.setEnabled(filterable);
        // The spinners need both an order list and a ticked check box; disabling the check box
        // leaves its tick as it is.
        fromSpinner.setEnabled(filterable && dateRangeCheckBox.isSelected());
        untilSpinner.setEnabled(filterable && dateRangeCheckBox.isSelected());
        employeeNumberTextField.setEnabled(filterable);
    }

    private void onCreate(final boolean print) {
        final PdfDocument statistic = createStatistic();
        // Generation runs first for both buttons; with a single document, the finish listener is
        // called only when that one was created.
        new PDFProcessingDialog(this).run(Collections.singleton(statistic), PDFProcessingDialog.PDFTask.GENERATE, new PDFProcessingDialog.OnFinishedListener() {
            @Override
            public void onPdfProcessingFinished(Collection<PdfDocument> pdfs) {
                if (!print) {
                    JOptionPane.showMessageDialog(PrintStatisticsDialog.this, "Die Statistik wurde erstellt:\n"
                            + statistic.getOutputFile().getAbsolutePath(), "Statistik erstellt", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // The print run gets the generated documents, here the one statistic, and its
                // success message appears only if printing it succeeded.
                new PDFProcessingDialog(PrintStatisticsDialog.this).run(pdfs, PDFProcessingDialog.PDFTask.PRINT, new PDFProcessingDialog.OnFinishedListener() {
                    @Override
                    public void onPdfProcessingFinished(Collection<PdfDocument> pdfs) {
                        JOptionPane.showMessageDialog(PrintStatisticsDialog.this, "Die Statistik wurde erfolgreich gedruckt",
                                "Drucken erfolgreich", JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
        });
    }

    /**
     * Builds the chosen statistic with the chosen filters; its file is OUTPUT/PDF/&lt;name&gt;.pdf.
     */
    private PdfDocument createStatistic() {
        Injector injector = Main.getInjector();
        // The file name is the displayed name, so repeated runs of one statistic target the same
        // file.
        File outputFile = new File(Constants.PDF_OUTPUT_DIR, statisticComboBox.getSelectedItem() + ".pdf");
        // from is null unless the check box is ticked, and the range filter is added only when
        // from is set, so until alone is never applied.
        Date from = dateRangeCheckBox.isSelected() ? (Date) fromSpinner.getValue() : null;
        Date until = (Date) untilSpinner.getValue();
        // A blank Vertreternummer becomes null, which means no employee filter.
        String employeeNumber = Strings.emptyToNull(employeeNumberTextField.getText().trim());
        IOrderDao orderDao = injector.getInstance(IOrderDao.class);
        ICustomerDao customerDao = injector.getInstance(ICustomerDao.class);

        switch (statisticComboBox.getSelectedIndex()) {
            case 0:
                // The Artikelhitliste reads through the DataSource and the article DAO and ignores
                // the dates and the Vertreternummer read above.
                return new Artikelhitliste(outputFile, injector.getInstance(DataSource.class), injector.getInstance(IArticleDao.class));
            case 1:
                Auftragsliste auftragsliste = new Auftragsliste(outputFile, orderDao, customerDao);
                if (from != null) {
                    auftragsliste.addDateRangeFilter(from, until);
                }
                if (employeeNumber != null) {
                    auftragsliste.addEmployeeNumberFilter(employeeNumber);
                }
                return auftragsliste;
            case 2:
                AuftragslisteByDate byDate = new AuftragslisteByDate(outputFile, orderDao, customerDao);
                if (from != null) {
                    byDate.addDateRangeFilter(from, until);
                }
                if (employeeNumber != null) {
                    byDate.addEmployeeNumberFilter(employeeNumber);
                }
                return byDate;
            // default covers index 3, Auftragsliste nach Auftragswert; the three order lists take
            // the same DAOs and filters.
            default:
                AuftragslisteByValue byValue = new AuftragslisteByValue(outputFile, orderDao, customerDao);
                if (from != null) {
                    byValue.addDateRangeFilter(from, until);
                }
                if (employeeNumber != null) {
                    byValue.addEmployeeNumberFilter(employeeNumber);
                }
                return byValue;
        }
    }
}
