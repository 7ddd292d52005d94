package rp.settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Reads and writes the XML files of the settings stores, e.g. settings/employees.xml.
 */
public class XmlStore {

	/**
	 * Reads the store file; a file that does not exist is created with an empty root element.
	 *
	 * @param rootName name of the root element of a new file
	 * @param fileKind what the file is, for the error message, e.g. "Mitarbeiterdatei"
	 */
	public static Document load(File file, String rootName, String fileKind) {
		try {
			if (file.exists()) {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			}
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(rootName));
			save(document, file, fileKind);
			return document;
		} catch (Exception e) {
			throw new IllegalStateException(fileKind + " " + file + " kann nicht gelesen werden", e);
		}
	}

	/**
	 * Writes the document to the store file.
	 */
	public static void save(Document document, File file, String fileKind) {
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
		} catch (Exception e) {
			throw new IllegalStateException(fileKind + " " + file + " kann nicht gespeichert werden", e);
		}
	}
}
