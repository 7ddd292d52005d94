/*
 * Prints a PDF file with PDFBox to the default print service without showing a dialog, optionally
 * in several copies.
 */
package belsaro.documents.pdf;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

import belsaro.utils.MailSender;

public class PdfPrinter {
	
	public boolean printSilent(File file) throws IOException, NoPrinterInstalledException {
		return printSilent(file, 1);
	}
	
	/**
	 * Always returns true when it returns at all. A PDFBox load or print failure sends an error
	 * mail and is rethrown as IOException. The document is closed in every case, and errors from
	 * closing are ignored.
	 */
	public boolean printSilent(File file, int numCopies) throws IOException, NoPrinterInstalledException {
		PDDocument doc = null;
		try {
			doc = PDDocument.load(file);

			PrinterJob printerJob = PrinterJob.getPrinterJob();

			if (printerJob.getPrintService() == null) {
				// Not caught by the clause below, so it reaches the caller unchanged after the
				// document is closed.
				throw new NoPrinterInstalledException();
			}
			printerJob.setCopies(numCopies);

			doc.silentPrint(printerJob);

			return true;
		} catch (PrinterException | IOException e) {
			MailSender.sendErrorMail("Could not print recipt " + e.toString());
			throw new IOException("Could not print recipt", e);
		} finally {
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
	}
	
	public static class NoPrinterInstalledException extends Exception {};
}
