/*
 * Runs a batch of PDF documents through creation or silent printing on a SwingWorker while a modal
 * dialog shows how many have been handled. run sets up the worker, which is started only from
 * windowOpened, so the blocking setVisible call shows the dialog first. done() then disposes it,
 * merges all errors into one message and passes the successful documents to the listener. The
 * error list is filled on the background thread and read in done() on the event thread after get()
 * has completed.
 */
package belsaro.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import belsaro.Main;
import belsaro.documents.pdf.PdfDocument;
import belsaro.documents.pdf.PdfPrinter;

/**
 * Modal progress dialog that creates or prints PDF documents off the event thread. When the work
 * is done, the dialog closes, reports failures and hands the documents that were processed
 * successfully to the listener (on the event thread).
 */
@SuppressWarnings("serial")
public class PDFProcessingDialog extends JDialog {

    public enum PDFTask {
        GENERATE, PRINT
    }

    public interface OnFinishedListener {
        void onPdfProcessingFinished(Collection<PdfDocument> pdfs);
    }

    private final JProgressBar progressBar = new JProgressBar();
    private final JLabel statusLabel = new JLabel(" ");

    public PDFProcessingDialog(Window owner) {
        super(owner, "PDF-Verarbeitung", ModalityType.APPLICATION_MODAL);
        // The user cannot close the window; only done() disposes it, so the modal setVisible in
        // run cannot return before the work ends.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPanel.add(statusLabel, BorderLayout.NORTH);
        contentPanel.add(progressBar, BorderLayout.CENTER);
        setContentPane(contentPanel);
        setSize(350, 100);
        setLocationRelativeTo(owner);
    }

    /**
     * GENERATE creates each document, PRINT prints each document's file on the default printer.
     * Returns when the work is done and the dialog is closed.
     */
    public void run(final Collection<PdfDocument> pdfs, final PDFTask task, final OnFinishedListener listener) {
        // One progress step per document; for an empty collection the maximum is 0 and the loop
        // publishes nothing.
        progressBar.setMaximum(pdfs.size());
        final SwingWorker<List<PdfDocument>, Integer> worker = new SwingWorker<List<PdfDocument>, Integer>() {
            private final List<String> errors = new ArrayList<>();

            @Override
            protected List<PdfDocument> doInBackground() {
                List<PdfDocument> processed = new ArrayList<>();
                for (PdfDocument pdf : pdfs) {
                    try {
                        if (task == PDFTask.GENERATE) {
                            pdf.createPdf();
                            // A document that createPdf leaves uncreated is left out of the result
                            // but gets no error entry.
                            if (pdf.isCreated()) {
                                processed.add(pdf);
                            }
                        } else {
                            Main.getInjector().getInstance(PdfPrinter.class).printSilent(pdf.getOutputFile());
                            processed.add(pdf);
                        }
                    } catch (PdfPrinter.NoPrinterInstalledException e) {
                        errors.add("Es ist kein Drucker installiert.");
                        // Without a printer no later document can print either, so the loop stops;
                        // this iteration publishes nothing, so the bar stays short of its maximum.
                        break;
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                        errors.add(pdf.getOutputFile().getName() + ": " + e.getMessage());
                    }
                    // The published value itself is unused, since process adds one step per chunk.
                    // With 3 documents where the second throws an IOException, three steps are
                    // published and the result holds two documents.
                    publish(processed.size());
                }
                return processed;
            }

            @Override
            protected void process(List<Integer> chunks) {
                progressBar.setValue(progressBar.getValue() + chunks.size());
                statusLabel.setText(String.format("%d von %d Dokumenten", progressBar.getValue(), pdfs.size()));
            }

            @Override
            protected void done() {
                dispose();
                List<PdfDocument> processed = new ArrayList<>();
                try {
                    processed = get();
                } catch (InterruptedException | ExecutionException e) {
                    // A failure of the worker as a whole joins the per-document errors, and
                    // processed stays empty.
                    errors.add(e.toString());
                }
                if (!errors.isEmpty()) {
                    String action = task == PDFTask.GENERATE ? "erzeugt" : "gedruckt";
                    JOptionPane.showMessageDialog(getOwner(), "Nicht alle Dokumente konnten " + action + " werden:\n"
                            + String.join("\n", errors), "Fehler", JOptionPane.ERROR_MESSAGE);
                }
                // The listener is skipped when nothing succeeded, so it never receives an empty
                // collection.
                if (!processed.isEmpty()) {
                    listener.onPdfProcessingFinished(processed);
                }
            }
        };
        statusLabel.setText(task == PDFTask.GENERATE ? "Dokumente werden erzeugt\u2026" : "Dokumente werden gedruckt\u2026");
        // The work starts once the dialog is shown, so closing it can never come before showing it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                worker.execute();
            }
        });
        setVisible(true);
    }
}
