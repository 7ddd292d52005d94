/*
 * Chooses which order PDF to build for an Order. createPdfAuftrag tests conditions in a fixed
 * order: the first license module, then the second, then the picture-printing preference, with a
 * fallback at the end. The chosen class gets the order, the output file, the shared preferences
 * and the DAOs injected by Guice. Every type except the one for the second module also gets a
 * language code looked up from the order's customer. A separate method builds another order
 * document from prebuilt position maps, currency and language, skipping the license checks.
 */
package belsaro.documents.pdf;

import com.google.inject.Inject;

import java.io.File;
import java.util.List;
import java.util.Map;

import pdf.KoziolAuftragPdf;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IArticleDao;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Customer;
import belsaro.database.data.Order;
import belsaro.documents.pdf.impl.PdfAuftragMulti;
import belsaro.documents.pdf.impl.PdfOrderWithPictures;
import belsaro.documents.pdf.impl.handelsvertreter.HandelsvertreterPdfAuftrag;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;
import belsaro.utils.OrderCalculator;

/*
 * Chooses the order PDF implementation depending on the active license modules and preferences.
 */

public class PdfAuftragFactory {
	private RPCopyProtection rpCopyProtection;
	private IArticleDao articleDao;
	private ICustomerDao customerDao;

	/**
	 * Used only by createKoziolPdfAuftrag.
	 */
	private OrderCalculator orderCalculator;
	
	private ApplicationPreferences applicationPreferences;
	
	@Inject public PdfAuftragFactory(RPCopyProtection rpCopyProtection, IArticleDao articleDao,
			ICustomerDao customerDao, OrderCalculator orderCalculator ,ApplicationPreferences applicationPreferences) {
		
		this.rpCopyProtection = rpCopyProtection;
		this.articleDao = articleDao;
		this.customerDao = customerDao;
		this.orderCalculator = orderCalculator;

		
		this.applicationPreferences = applicationPreferences;

	}

	/**
	 * The first matching branch wins, so a license with both modules enabled gets PdfAuftragMulti.
	 * The same class is also used when nothing matches.
	 */
	public PdfDocument createPdfAuftrag(Order o,File outputFile) {
		if (isLicenseModuleActive("RPModuleIngeGlas")) {
			Integer sprachkennzeichen = getSprachkennzeichen(o);
			return new PdfAuftragMulti(o,outputFile,
										applicationPreferences,
										customerDao, 
										articleDao,
										sprachkennzeichen);
											
		} else if (isLicenseModuleActive("RPModuleHandelsvertretungen")) {
			// This branch looks up no language code, unlike the others.
			return new HandelsvertreterPdfAuftrag(o,outputFile,
												applicationPreferences,
												customerDao, 
												articleDao
												);

		}
		else if (applicationPreferences.getPrintWithPictures()) {
			Integer sprachkennzeichen = getSprachkennzeichen(o);
			return new PdfOrderWithPictures(o, outputFile,
					applicationPreferences,
					customerDao,
					articleDao,
					sprachkennzeichen
			);
		}
		else {
			Integer sprachkennzeichen = getSprachkennzeichen(o);
			return new PdfAuftragMulti(o,outputFile,
										applicationPreferences,
										customerDao, 
										articleDao,
										sprachkennzeichen);
										
		}
	}
	
	public KoziolAuftragPdf createKoziolPdfAuftrag(Order o,List<Map<String, String>> positionMap,String sprache,String waehrungskennzeichen) {
		return new KoziolAuftragPdf(o,positionMap,sprache,waehrungskennzeichen,customerDao,orderCalculator);
	}


	private boolean isLicenseModuleActive(String module) {
		// When no license is present, every module counts as inactive.
		return rpCopyProtection.getLicense().isPresent()
			&& ((License) rpCopyProtection.getLicense().get()).isModuleEnabled(module);
	}

	/**
	 * The customer's language value is read through toString and parsed, so a stored 2 yields 2.
	 * Any exception, such as a null customer or a non-numeric value, yields 0.
	 */
	private Integer getSprachkennzeichen(Order order) {
		try {
			Customer customer = customerDao.loadCustomerByKundennummer(order.getKundennummer());
			return Integer.parseInt(customer.getSprachkennzeichen().toString());
		} catch (Exception e) {
			return 0;
		}
	}
}
