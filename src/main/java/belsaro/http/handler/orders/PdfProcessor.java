package belsaro.http.handler.orders;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;

import belsaro.Constants;
import belsaro.database.data.Order;
import belsaro.documents.pdf.PdfAuftragFactory;
import belsaro.documents.pdf.PdfDocument;

/**
 * Handles PDF generation for orders
 */
public class PdfProcessor {
    private static final File PDF_OUTPUT_DIR = Constants.PDF_OUTPUT_DIR;

    private PdfAuftragFactory pdfAuftragFactory;


    @Inject
    public PdfProcessor(PdfAuftragFactory pdfAuftragFactory) {
        this.pdfAuftragFactory = pdfAuftragFactory;
    }


    /**
     * Generates a PDF File object pointing to the PDF document that has been created from the given order.
     *
     * @param order
     * @return The generated file.
     * @throws PdfGenerationException If creating the PDF file failed.
     */
    public File generatePdfFile(final Order order) throws PdfGenerationException {
        try {
            final String filename = String.format("Auftrag %d.pdf", order.getLaufnummer());
            File pdfFile = new File(PDF_OUTPUT_DIR, filename);
            final PdfDocument pdf = pdfAuftragFactory.createPdfAuftrag(order, pdfFile);

            // create PDF document
            pdf.createPdf();

            // return PDF file
            return pdf.getOutputFile();

        } catch (IOException e) {
            throw new PdfGenerationException("Could not generate PDF", e);
        }
    }


    public static class PdfGenerationException extends Exception {
        public PdfGenerationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
