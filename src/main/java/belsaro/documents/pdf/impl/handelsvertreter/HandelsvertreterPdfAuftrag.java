/*
 * Creates the order PDF variant for the Handelsvertreter layout. It only selects
 * HandelsvertreterPdfAuftrag.ftl and leaves the model and rendering to AbstractPdfAuftrag.
 */
package belsaro.documents.pdf.impl.handelsvertreter;

import com.google.inject.Inject;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Order;
import belsaro.documents.pdf.impl.AbstractPdfAuftrag;

/**
 * Implements the pdf for the Handelsvertreter
 */
public class HandelsvertreterPdfAuftrag extends AbstractPdfAuftrag {

	/**
	 * Creates a configured new Pdf
	 * @param order
	 * @param outputFile
	 * @param applicationPreferences
	 */
	@Inject
	public HandelsvertreterPdfAuftrag(@NotNull final Order order, @NotNull final File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao) {
		// There is no onCreateModel override here, so no displayve entry is added. Because the
		// constructor is marked @Inject, Guice can build this class, but only if all five
		// parameter types are bound.
		super("templates/pdf/HandelsvertreterPdfAuftrag.ftl", order, outputFile, applicationPreferences, customerDao, articleDao);
	}

}
