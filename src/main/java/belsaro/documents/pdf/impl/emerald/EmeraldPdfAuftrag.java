/*
 * Builds the German order PDF from the PdfAuftrag.ftl template. Rendering is left to
 * AbstractPdfAuftrag; this class only chooses the template and extends the model that is handed to
 * it.
 */
package belsaro.documents.pdf.impl.emerald;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Order;
import belsaro.documents.pdf.impl.AbstractPdfAuftrag;

/**
 * Implements the order pdf
 */
public class EmeraldPdfAuftrag extends AbstractPdfAuftrag {

	/**
	 * Creates a configured new Pdf
	 * @param order
	 * @param outputFile
	 * @param applicationPreferences
	 */
	public EmeraldPdfAuftrag(@NotNull final Order order, @NotNull final File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao) {
		// The relative template path is passed along with the order, output file, preferences and
		// both DAOs; the superclass does the rest.
		super("templates/pdf/PdfAuftrag.ftl", order, outputFile, applicationPreferences, customerDao, articleDao);
	}

	@Override
	protected Map<String, Object> onCreateModel() {
		Map<String, Object> model = super.onCreateModel();
		// Adds a displayve entry set to true on top of the superclass model, so this variant's
		// template receives it.
		model.put("displayve", true);
		return model;
	}

}
