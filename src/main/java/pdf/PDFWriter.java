/*
 * Builds a PDF report with iText and can print the finished file through PDFBox. Subclasses supply
 * the target file, the iText Document, a title, the header, content and optional footer tables,
 * and a closing footer. createPdf binds a PdfWriter to the file, opens the document, adds
 * metadata, a title and timestamp header, the tables, a blank line and the footer, then closes it.
 * Every step adds to getDocument(), so it has to return one Document instance throughout.
 * silentPrint reads the written file back, so createPdf has to run first.
 */
package pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Abstract class to write PDF documents
 */
@Deprecated
abstract public class PDFWriter {

	private static Font catFont = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
	private static Font subFont = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
	
	/**
	 * Relative path, resolved against the working directory of the process; getPdfOutputDir
	 * creates it with any missing parents on its first call.
	 */
	private final static File PDF_OUTPUT_DIR = new File("OUTPUT/PDF");
	
	/**
	 * Returns where the PDF files should be staged to.
	 * If the path is missing a directory will be created.
	 * @return output directory
	 */
	protected File getPdfOutputDir() {
		if(!PDF_OUTPUT_DIR.exists()) {
			PDF_OUTPUT_DIR.mkdirs();
		}
		return PDF_OUTPUT_DIR;
	}
	
	public abstract File getFile();

	abstract Document getDocument();

	abstract String getTitle();

	abstract PdfPTable getContentHeader();

	abstract PdfPTable getContent();

	abstract PdfPTable getContentFooter();

	abstract void addFooter();
	
	
	
	void addHeader() {
		this.addTitle();
		this.addDate();
	}

	void addTitle() {
		try {
			this.getDocument().add(new Paragraph(this.getTitle(), catFont));
		} catch (DocumentException e) {
		}
	}

	void addDate() {
		try {
			// The kk pattern counts hours from 1 to 24, so a quarter past midnight prints as 24:15
			// rather than 00:15.
			String dateTime = new SimpleDateFormat("dd.MM.yyyy - kk:mm").format(new Date());
			this.getDocument().add(new Paragraph(dateTime, subFont));
			this.addEmptyLine(2);
		} catch (DocumentException e) {
		}
	}

	
	void addTable() {
		try {
			this.getDocument().add(this.getContentHeader());
			this.getDocument().add(this.getContent());
			this.addEmptyLine(1);
			PdfPTable footer = this.getContentFooter();
			// The footer table is optional; a null return from getContentFooter leaves it out.
			if(footer != null) {
				this.getDocument().add(footer);
			}
			
		} catch (DocumentException e) {
		}
	}

	private void addMetaData() {
		this.getDocument().addTitle("RPTrade Server Dokument");
		this.getDocument().addSubject("Listen");
		this.getDocument().addKeywords("RPTrade, Server, Auftrag");
		this.getDocument().addAuthor("RPTrade Server");
		this.getDocument().addCreator("RPTrade Server");
	}

	protected void addEmptyLine(int number) throws DocumentException {
		for (int i = 0; i < number; i++) {
			this.getDocument().add(new Paragraph(" "));
		}
	}

	public void createPdf() {
		try {
			// The writer has to be attached before open() so that every element added later is
			// written to the file; close() completes it.
			PdfWriter.getInstance(this.getDocument(), new FileOutputStream(this.getFile()));
			this.getDocument().open();
			this.addMetaData();
			this.addHeader();
			this.addTable();
			this.addEmptyLine(1);
			this.addFooter();
			this.getDocument().close();

		} catch (FileNotFoundException | DocumentException e) {
			throw new RuntimeException("PDF could not be created: " + this.getFile(), e);
		}
	}

	public void silentPrint() {
		PDDocument doc = null;
		try {
			doc = PDDocument.load(this.getFile());
			doc.silentPrint();
		} catch (Exception e) {
			throw new RuntimeException("PDF could not be printed: " + this.getFile(), e);
		} finally {
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
