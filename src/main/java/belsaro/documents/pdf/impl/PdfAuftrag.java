/*
 * Renders an order as a PDF by handing a fixed FreeMarker template to the abstract base, which
 * builds the template model from the order; this subclass adds no behaviour of its own.
 */
package belsaro.documents.pdf.impl;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Order;

/**
 * Pdf Document fuer den Auftrag
 */
public class PdfAuftrag extends AbstractPdfAuftrag {

    public PdfAuftrag(@NotNull Order order, @NotNull File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao) {
        // This constructor leaves the language code at 0, and the base registers sig.png from the
        // signaturen folder under the order's signature file name.
        super("templates/pdf/PdfAuftrag.ftl", order, outputFile, applicationPreferences, customerDao, articleDao);
    }

}
