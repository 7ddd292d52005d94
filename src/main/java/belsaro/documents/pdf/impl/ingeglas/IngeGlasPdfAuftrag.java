/*
 * Creates an order PDF using IngeGlasPDFAuftrag.ftl. Apart from choosing the template, it relies
 * entirely on AbstractPdfAuftrag.
 */
package belsaro.documents.pdf.impl.ingeglas;

import com.google.inject.Inject;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Order;
import belsaro.documents.pdf.impl.AbstractPdfAuftrag;

/**
 * Implements the order pdf
 */
public class IngeGlasPdfAuftrag extends AbstractPdfAuftrag {

	/**
	 * Creates a configured new Pdf
	 * @param order
	 * @param outputFile
	 * @param applicationPreferences
	 */
	@Inject
	public IngeGlasPdfAuftrag(@NotNull final Order order, @NotNull final File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao) {
		// The template sees only the superclass model, since onCreateModel is not overridden.
		// Through the @Inject constructor Guice supplies all five arguments, so each one needs a
		// binding.
		super("templates/pdf/IngeGlasPDFAuftrag.ftl", order, outputFile, applicationPreferences, customerDao, articleDao);
	}
}
