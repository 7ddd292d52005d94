/*
 * Ties the PdfAuftragMitBildern.ftl template to AbstractPdfAuftrag and hands over the order,
 * output file, preferences and both DAOs unchanged.
 */
package belsaro.documents.pdf.impl;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Order;

public class PdfAuftragMitBildern extends AbstractPdfAuftrag
{
    
    public PdfAuftragMitBildern( @NotNull Order order, @NotNull File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao )
    {
        // No language code is passed, unlike PdfAuftragMulti and PdfOrderWithPictures, so the
        // parent's six-argument constructor is used.
        super( "templates/pdf/PdfAuftragMitBildern.ftl", order, outputFile, applicationPreferences, customerDao, articleDao );
    }
}
