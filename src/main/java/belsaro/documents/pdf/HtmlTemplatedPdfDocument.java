/*
 * Builds a PDF from an HTML template in three stages. First, copyResources copies the classpath
 * template, extra classpath resources, extra files and a working-directory logo into a new
 * temporary folder. Second, FreeMarker fills the template with the model from the subclass's
 * onCreateModel and writes the result beside it with ".out" appended. Third, iText's XML worker
 * parses that XHTML into the output PDF, while HeaderFooter draws the logo images described by
 * pdfLogo at the end of each page. Subclasses can find staged files by name through
 * getFileForFilename while the model is being built, because staging happens first.
 */
package belsaro.documents.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPageEvent;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import belsaro.documents.pdf.impl.PdfLogo;

public abstract class HtmlTemplatedPdfDocument extends PdfDocument {
	private String templateResource;
	private File outputFile;

	/**
	 * Counts started pages and draws logos when a page ends; the other callbacks do nothing.
	 */
	class HeaderFooter extends PdfPageEventHelper {
		@Override public void onOpenDocument(PdfWriter writer, Document document) {
		}
		@Override public void onChapter(PdfWriter writer, Document document, float paragraphPosition, Paragraph title) {
		}
		@Override public void onStartPage(PdfWriter writer, Document document) {
			pagenumber++;
		}
		/**
		 * For each logo entry, column 1 is the image file, columns 2 and 3 the x and y position,
		 * and columns 4 and 5 the width and height. All are strings parsed to floats:
		 * "100","750","80","40" puts an 80x40 image with its lower-left corner at (100,750). Any
		 * exception, such as a bad number or a missing image, is caught and ignored. Logos after
		 * the failing one are then not drawn on that page.
		 */
		@Override public void onEndPage(PdfWriter writer, Document document) {
			try {
				// logo flexibel einfügen
				int anzahlNodes = getPdfLogoImagesAnzahl();
				for(int ix = 0 ; ix < anzahlNodes ; ix++) {
					String imgFilename = getPdfLogoImagesArrayVal(ix,1);
					String imgXpos = getPdfLogoImagesArrayVal(ix,2);
					String imgYpos = getPdfLogoImagesArrayVal(ix,3);
					String imgWidth = getPdfLogoImagesArrayVal(ix,4);
					String imgHeight = getPdfLogoImagesArrayVal(ix,5);
					Image image = Image.getInstance(imgFilename);
					image.setAbsolutePosition(Float.valueOf(imgXpos), Float.valueOf(imgYpos));
					image.scaleAbsolute(Float.valueOf(imgWidth), Float.valueOf(imgHeight));
					document.add(image);
				}
			} catch (Exception e) {
			}
		}
		@Override public void onCloseDocument(PdfWriter writer, Document document) {
		}

		/**
		 * Incremented in onStartPage from 0, so while page n is open it holds n.
		 */
		int pagenumber;
	};

	/**
	 * These are sets, but neither entry type overrides equals, so only the very same object counts
	 * as a duplicate.
	 */
	private Collection<TemplateResource> additionalResources = new HashSet<TemplateResource>();
	private Collection<TemplateFile> additionalFiles = new HashSet<TemplateFile>();

	private File templateFile = null;
	private File templateDirectory = null;
	private Configuration configuration = null;
	private PdfPageEvent pageEvent = null;

	/**
	 * copyResources fills this map, taking each staged extra file's name to its copy in the
	 * temporary folder.
	 */
	private Map<String, File> fileLocations = new HashMap<>();

	PdfLogo pdfLogo = new PdfLogo();		// Class holds Information about the PdfLogo

	public HtmlTemplatedPdfDocument(String templateResource, File outputFile) {
		super(outputFile);
		this.templateResource = templateResource;
		this.outputFile = outputFile;
	}

	public void addAdditionalResources(Collection<TemplateResource> additionalResources) {
		this.additionalResources.addAll(additionalResources);
	}

	protected void addAdditionalResource(TemplateResource resource) {
		additionalResources.add(resource);
	}

	public void addAdditionalFiles(Collection<TemplateFile> additionalFiles) {
		this.additionalFiles.addAll(additionalFiles);
	}

	/**
	 * copyResources must run before the configuration is built: it creates templateDirectory,
	 * which FreeMarker loads from, and it sets templateFile.
	 */
	@Override public void createPdf() throws IOException {
		try {
			copyResources();

			createFreemarkerConfiguration();
			Template template = configuration.getTemplate(templateFile.getName());

			// For example <temp>/template.html is rendered into <temp>/template.html.out.
			File processedTemplateFile = new File(templateFile.getAbsolutePath() + ".out");
			Writer out = new OutputStreamWriter(new FileOutputStream(processedTemplateFile));
			try {
				template.process(getModel(), out);
			} finally {
				// Closing here ensures the rendered file is fully written before the XML worker
				// reads it back.
				out.close();
			}

			Document document = new Document();
			// getAbsoluteFile gives a relative name such as "out.pdf" a real parent folder to
			// create.
			File outputFolder = outputFile.getAbsoluteFile().getParentFile();
			if (!outputFolder.exists()) {
				outputFolder.mkdirs();
			}
			FileOutputStream pdfOut = new FileOutputStream(outputFile);
			try {
				PdfWriter writer = PdfWriter.getInstance(document, pdfOut);

				// logo flexibel einfügen
				HeaderFooter event = new HeaderFooter();
				// The event is registered before document.open, so its callbacks cover every page,
				// the first included.
				writer.setPageEvent(event);


				document.open();
				try (InputStream in = new FileInputStream(processedTemplateFile)) {
					XMLWorkerHelper.getInstance().parseXHtml(writer, document, in);
				}
				document.close();

				writer.close();
			} finally {
				// The PDF stream is closed even when template parsing throws.
				pdfOut.close();
			}

			// Reached only when no exception was thrown, so isCreated becomes true only after a
			// complete run.
			setCreated(true);

			try {
				// Removes the template and its ".out" rendering together; a failed delete is
				// ignored.
				FileUtils.deleteDirectory(templateDirectory);
			} catch (IOException e) { }
		} catch (DocumentException | TemplateException e) {
			// FreeMarker and iText checked exceptions are wrapped so callers only handle
			// IOException.
			throw new IOException(e);
		}
	}

	private Map<String, Object> getModel() {
		Map<String, Object> model = onCreateModel();
		// A subclass returning null aborts the run after the resources have already been staged.
		if (model == null) {
			throw new RuntimeException("No model supplied");
		}
		return model;
	}

	protected abstract Map<String, Object> onCreateModel();

	protected void setPageEventHelper(PdfPageEvent pageEvent) {
		this.pageEvent = pageEvent;
	}

	private void createFreemarkerConfiguration() throws IOException {
		configuration = new Configuration(Configuration.VERSION_2_3_21);
		configuration.setDirectoryForTemplateLoading(templateDirectory);
		configuration.setDefaultEncoding("UTF-8");
		// RETHROW_HANDLER makes template errors throw TemplateException, which createPdf wraps.
		// The "0.00" format prints numbers with two decimals by default, e.g. 3.5 as 3.50.
		configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		configuration.setNumberFormat("0.00");
	}

	/**
	 * Builds a fresh directory <tmpdir>/rpserver/<current millis><unique suffix> that holds template.html plus
	 * the extra files the template may reference.
	 */
	private void copyResources() throws IOException {
		File temporaryDirectory = new File(System.getProperty("java.io.tmpdir"), "rpserver");
		temporaryDirectory.mkdirs();
		templateDirectory = Files.createTempDirectory(temporaryDirectory.toPath(), String.valueOf(System.currentTimeMillis())).toFile();
		// The template is always staged as template.html, whatever the resource's name, so
		// createPdf loads it by that name.
		File templateFile = new File(templateDirectory, "template.html");
		InputStream resourceStream = HtmlTemplatedPdfDocument.class.getClassLoader().getResourceAsStream(templateResource);
		FileUtils.copyInputStreamToFile(resourceStream, templateFile);

		if (additionalResources != null) {
			for (TemplateResource tr : additionalResources) {
				// ClassLoader lookup resolves the path from the classpath root, so it takes no
				// leading slash.
				resourceStream = HtmlTemplatedPdfDocument.class.getClassLoader().getResourceAsStream(tr.resource);
				File destFile = new File(templateDirectory, tr.filename);
				FileUtils.copyInputStreamToFile(resourceStream, destFile);
				fileLocations.put(tr.getFilename(), destFile);

			}
		}

		if (additionalFiles != null) {
			for (TemplateFile file : additionalFiles) {
				File sourceFile = file.getSourceFile().getAbsoluteFile();
				// Missing sources and directories are skipped with no error, so they get no map
				// entry and getFileForFilename returns null for them.
				if (sourceFile.exists() && !sourceFile.isDirectory()) {
					File destFile = new File(templateDirectory, file.getFilename());
					FileUtils.copyFile(sourceFile, destFile);
					fileLocations.put(file.getFilename(), destFile);
				}
			}
		}

		// Paths are relative to the working directory, and logo.png wins over logo.jpg. The logo
		// is copied under its own name and is not recorded in fileLocations.
		File logoPng = new File("logo.png");
		File logoJpg = new File("logo.jpg");
		File logoFile = logoPng.exists() ? logoPng : logoJpg.exists() ? logoJpg : null;
		if (logoFile != null) {
			FileUtils.copyInputStreamToFile(new FileInputStream(logoFile), new File(templateDirectory, logoFile.getName()));
		}

		// Assigned last, only after every copy has succeeded.
		this.templateFile = templateFile;
	}

	protected File getFileForFilename(String filename) {
		return fileLocations.get(filename);
	}

	private InputStream getTemplateInputStream() {
		return getClass().getClassLoader().getResourceAsStream(templateResource);
	}

	/**
	 * Pairs a classpath resource path with the file name its copy gets in the temporary folder.
	 */
	public static class TemplateResource {
		private String filename;
		private String resource;

		public TemplateResource(String filename, String resource) {
			this.filename = filename;
			this.resource = resource;
		}

		public String getFilename() {
			return filename;
		}

		public String getResource() {
			return resource;
		}
	}

	/**
	 * Pairs a file on disk with the name its copy gets in the temporary folder.
	 */
	public static class TemplateFile {
		private String filename;
		private File sourceFile;

		public TemplateFile(String filename, File sourceFile) {
			this.filename = filename;
			this.sourceFile = sourceFile;
		}

		public String getFilename() {
			return filename;
		}

		public File getSourceFile() {
			return sourceFile;
		}
	}

	private int getPdfLogoImagesAnzahl() {
		return pdfLogo.AnzahlNodes;

	}

	/**
	 * i selects the logo entry and j the column, as read in HeaderFooter.onEndPage.
	 */
	private String getPdfLogoImagesArrayVal(int i, int j) {
		return pdfLogo.imageArr[i][j];
	}
}
