/*
 * Ties the PdfOrderWithPictures.ftl template to AbstractPdfAuftrag and forwards the order, output
 * file, preferences, both DAOs and a language code.
 */
package belsaro.documents.pdf.impl;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Order;

public class PdfOrderWithPictures extends AbstractPdfAuftrag
{
    
    public PdfOrderWithPictures( @NotNull Order order, @NotNull File outputFile, @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao, @NotNull IArticleDao articleDao, int _iSprachkennzeichen )
    {
        // Same seven-argument parent call as PdfAuftragMulti; only the template path differs, and
        // _iSprachkennzeichen is passed through unchanged.
        super( "templates/pdf/PdfOrderWithPictures.ftl", order, outputFile, applicationPreferences, customerDao, articleDao, _iSprachkennzeichen );
    }
}
