/*
 * Ties the PdfAuftragMulti.ftl template to AbstractPdfAuftrag and forwards the order, output file,
 * preferences, both DAOs and a language code.
 */
package belsaro.documents.pdf.impl;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Order;

public class PdfAuftragMulti extends AbstractPdfAuftrag
{

    public PdfAuftragMulti(@NotNull Order order, @NotNull File outputFile,
                           @NotNull ApplicationPreferences applicationPreferences, @NotNull ICustomerDao customerDao,
                           @NotNull IArticleDao articleDao, int _iSprachkennzeichen)
    {
        // _iSprachkennzeichen is passed through unchanged, so the parent's seven-argument
        // constructor is used rather than the six-argument one that PdfAuftragMitBildern calls.
        super("templates/pdf/PdfAuftragMulti.ftl", order, outputFile, applicationPreferences, customerDao, articleDao, _iSprachkennzeichen );
    }
}
