/*
 * Produces the English order PDF. It matches EmeraldPdfAuftrag except that AbstractPdfAuftrag is
 * pointed at PdfAuftrag_en.ftl, and the model override is the same.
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
 * Implements the English order pdf
 */
public class EmeraldPdfAuftragEn extends AbstractPdfAuftrag {

	/**
	 * Creates a configured new Pdf
	 * @param order
	 * @param outputFile
	 * @param applicationPreferences
	 */
	public EmeraldPdfAuftragEn(@NotNull final Order order, @NotNull final File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao) {
		// Only the template name differs from the German Emerald class; all other arguments go
		// straight to the superclass.
		super("templates/pdf/PdfAuftrag_en.ftl", order, outputFile, applicationPreferences, customerDao, articleDao);
	}

	@Override
	protected Map<String, Object> onCreateModel() {
		Map<String, Object> model = super.onCreateModel();
		// This is set after super.onCreateModel() returns, so Map.put overwrites any displayve
		// entry the superclass model may already contain.
		model.put("displayve", true);
		return model;
	}

}
