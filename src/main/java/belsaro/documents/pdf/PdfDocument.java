/*
 * Base class for PDF generators: it holds the target file and a created flag that starts false,
 * which subclasses set after a successful createPdf.
 */
package belsaro.documents.pdf;

import java.io.File;
import java.io.IOException;

public abstract class PdfDocument {
	private boolean isCreated;
	private File outputFile;
	
	public PdfDocument(File outputFile) {
		this.outputFile = outputFile;
	}

	public abstract void createPdf() throws IOException;
	
	protected void setCreated(boolean isCreated) {
		this.isCreated = isCreated;
	}
	
	public boolean isCreated() {
		return isCreated;
	}
	
	public File getOutputFile() {
		return outputFile;
	}
}
