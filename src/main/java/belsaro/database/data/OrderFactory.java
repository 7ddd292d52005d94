/*
 * Turns one flat string map into an Order in four steps. The numeric and date values are parsed
 * first inside a single try block, then the two day strings are formatted, then the remaining
 * values are copied unchanged, and last the customer's record fills in the representative fields.
 * A parse failure in the first step aborts with OperationFailedException before anything else is
 * set. The injected customer DAO is the only state the factory keeps, and every SimpleDateFormat
 * is created for a single use, so no formatter is shared between calls.
 */
package belsaro.database.data;

import com.google.common.base.Strings;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import belsaro.database.dao.ICustomerDao;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Builds orders from the maps the order format adapters produce and completes them with the
 * representative and country of the ordering customer.
 */
public class OrderFactory {

	/**
	 * The devices send their capture times in the same form as the dates of their sync requests.
	 */
	private static final String DEVICE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * Pattern of the day strings written into the order, day first with dots as separators.
	 */
	private static final String DATE_FORMAT = "dd.MM.yyyy";

	/**
	 * Supplied by Guice through the constructor; create uses it only when the order names a
	 * customer.
	 */
	private ICustomerDao customerDao;

	@Inject
	public OrderFactory(ICustomerDao customerDao) {
		this.customerDao = customerDao;
	}

	/**
	 * erfasstAmDatum is the day of erfasstVonZeit and empfangsdatum the day of receipt, both as
	 * dd.MM.yyyy. An unknown customer leaves vertreternummer, laenderkennzeichen and zusatz1/2
	 * empty.
	 *
	 * @throws OperationFailedException if laufnummer, belegwert or a capture time can't be read, or
	 *                                  the customer can't be loaded
	 */
	public Order create(Map<String, String> map) throws OperationFailedException {
		Order order = new Order();
		try {
			// Integer.valueOf throws NumberFormatException for a missing key as well as for text
			// such as "12a", so every order needs a readable laufnummer; "42" gives 42.
			order.setLaufnummer(Integer.valueOf(map.get("laufnummer")));
			String belegwert = map.get("belegwert");
			// A decimal comma is turned into a point before parsing, so "12,50" becomes 12.50; an
			// absent or empty value leaves the sum null instead of failing.
			order.setSum(Strings.isNullOrEmpty(belegwert) ? null : new BigDecimal(belegwert.replace(",", ".")));
			order.setErfasstVonZeit(parseDeviceDate(map.get("erfasstVonZeit")));
			order.setErfasstBisZeit(parseDeviceDate(map.get("erfasstBisZeit")));
		} catch (NumberFormatException | ParseException e) {
			throw new OperationFailedException(e);
		}
		// The capture day comes only from the start time; without one, erfasstAmDatum is not set
		// even if an end time exists.
		if (order.getErfasstVonZeit() != null) {
			order.setErfasstAmDatum(new SimpleDateFormat(DATE_FORMAT).format(order.getErfasstVonZeit()));
		}
		// The day of receipt is taken from the server clock in the JVM's default time zone, not
		// from any map value.
		order.setEmpfangsdatum(new SimpleDateFormat(DATE_FORMAT).format(new Date()));

		// From here on values are stored as the raw strings without parsing, and a missing key
		// sets null. Several keys differ from their setter names, such as lieferDatum, lieferKW
		// and arbeitstagDatum, so the map must use exactly these spellings.
		order.setBelegnummer(map.get("belegnummer"));
		order.setBelegart(map.get("belegart"));
		order.setKundennummer(map.get("kundennummer"));
		order.setMitarbeiternummer(map.get("mitarbeiternummer"));
		order.setLieferdatum(map.get("lieferDatum"));
		order.setLieferKw(map.get("lieferKW"));
		order.setWunschFixTermin(map.get("wunschFixTermin"));
		order.setTeillieferung(map.get("teillieferung"));
		order.setLieferkonditionen(map.get("lieferkonditionen"));
		order.setValutaDatum(map.get("valutaDatum"));
		order.setValutaTage(map.get("valutaTage"));
		order.setBelegrabatt(map.get("belegrabatt"));
		order.setAbVomWerk(map.get("abVomWerk"));
		order.setKennzeichen(map.get("kennzeichen"));
		order.setGeraetenummer(map.get("geraetenummer"));
		order.setBelegtext(map.get("belegtext"));
		order.setAbFax(map.get("abFax"));
		order.setAbMail(map.get("abMail"));
		order.setName1(map.get("name1"));
		order.setName2(map.get("name2"));
		order.setStrasse(map.get("strasse"));
		order.setPlz(map.get("plz"));
		order.setOrt(map.get("ort"));
		order.setEmail(map.get("email"));
		order.setPreislistenkennzeichen(map.get("preislistenkennzeichen"));
		order.setSignaturFile(map.get("signaturFile"));
		order.setArbeitstag(map.get("arbeitstagDatum"));
		order.setArbeitstagStart(map.get("arbeitstagStart"));
		order.setArbeitstagEnde(map.get("arbeitstagEnde"));
		order.setKilometerVon(map.get("kilometerVon"));
		order.setKilometerBis(map.get("kilometerBis"));
		order.setBesuchsvermerk(map.get("besuchsvermerk"));
		order.setLieferant1Kommentar(map.get("lieferant1Kommentar"));
		order.setLieferant2Kommentar(map.get("lieferant2Kommentar"));
		order.setLieferant3Kommentar(map.get("lieferant3Kommentar"));
		order.setLieferant4Kommentar(map.get("lieferant4Kommentar"));
		order.setLieferant5Kommentar(map.get("lieferant5Kommentar"));
		order.setLieferant6Kommentar(map.get("lieferant6Kommentar"));
		order.setLieferant7Kommentar(map.get("lieferant7Kommentar"));
		order.setLieferant8Kommentar(map.get("lieferant8Kommentar"));
		order.setLieferant9Kommentar(map.get("lieferant9Kommentar"));
		order.setLieferant10Kommentar(map.get("lieferant10Kommentar"));
		order.setLieferant11Kommentar(map.get("lieferant11Kommentar"));
		order.setLieferant12Kommentar(map.get("lieferant12Kommentar"));
		order.setLieferant13Kommentar(map.get("lieferant13Kommentar"));
		order.setLieferant14Kommentar(map.get("lieferant14Kommentar"));
		order.setLieferant15Kommentar(map.get("lieferant15Kommentar"));
		order.setLieferant16Kommentar(map.get("lieferant16Kommentar"));
		order.setLieferant17Kommentar(map.get("lieferant17Kommentar"));
		order.setLieferant18Kommentar(map.get("lieferant18Kommentar"));
		order.setLieferant19Kommentar(map.get("lieferant19Kommentar"));
		order.setLieferant20Kommentar(map.get("lieferant20Kommentar"));
		order.setLieferant21Kommentar(map.get("lieferant21Kommentar"));
		order.setLieferant22Kommentar(map.get("lieferant22Kommentar"));
		order.setLieferant23Kommentar(map.get("lieferant23Kommentar"));
		order.setLieferant24Kommentar(map.get("lieferant24Kommentar"));
		order.setLieferant25Kommentar(map.get("lieferant25Kommentar"));
		order.setLieferant26Kommentar(map.get("lieferant26Kommentar"));
		order.setLieferant27Kommentar(map.get("lieferant27Kommentar"));
		order.setLieferant28Kommentar(map.get("lieferant28Kommentar"));
		order.setLieferant29Kommentar(map.get("lieferant29Kommentar"));
		order.setLieferant30Kommentar(map.get("lieferant30Kommentar"));
		order.setLieferant31Kommentar(map.get("lieferant31Kommentar"));
		order.setLieferant32Kommentar(map.get("lieferant32Kommentar"));
		order.setLieferant33Kommentar(map.get("lieferant33Kommentar"));
		order.setLieferant34Kommentar(map.get("lieferant34Kommentar"));
		order.setLieferant35Kommentar(map.get("lieferant35Kommentar"));
		order.setLieferant36Kommentar(map.get("lieferant36Kommentar"));
		order.setLieferant37Kommentar(map.get("lieferant37Kommentar"));
		order.setLieferant38Kommentar(map.get("lieferant38Kommentar"));
		order.setLieferant39Kommentar(map.get("lieferant39Kommentar"));
		order.setLieferant40Kommentar(map.get("lieferant40Kommentar"));
		order.setNeu_sprachcode(map.get("neu_sprachcode"));
		order.setNeu_plz(map.get("neu_plz"));
		order.setNeu_postfach(map.get("neu_postfach"));
		order.setNeu_ansprechpartner(map.get("neu_ansprechpartner"));
		order.setNeu_telefon(map.get("neu_telefon"));
		order.setNeu_mobil(map.get("neu_mobil"));
		order.setNeu_fax(map.get("neu_fax"));
		order.setNeu_mitarbeiternummer(map.get("neu_mitarbeiternummer"));
		order.setNeu_nameBank(map.get("neu_nameBank"));
		order.setNeu_iban(map.get("neu_iban"));
		order.setNeu_einkaufsverband(map.get("neu_einkaufsverband"));
		order.setNeu_ustCode(map.get("neu_ustCode"));

		// A null, empty or blank kundennummer skips the lookup; the number is passed on untrimmed.
		if (order.getKundennummer() != null && !order.getKundennummer().trim().isEmpty()) {
			try {
				// Only NoResultException is caught below, so an order for a customer not in the
				// customer data is still returned.
				Customer customer = customerDao.loadCustomerByKundennummer(order.getKundennummer());
				order.setVertreternummer(customer.getVertreternummer());
				order.setLaenderkennzeichen(customer.getLaenderkennzeichen());
				order.setZusatz1(customer.getZusatz1());
				order.setZusatz2(customer.getZusatz2());
			} catch (NoResultException e) {
				// Neukunde: nicht in der Kundendatei
			}
		}
		return order;
	}

	/**
	 * Returns null for a null or empty value; otherwise the text must match the device pattern
	 * from its start, and SimpleDateFormat.parse ignores any text after the matched part.
	 */
	private static Date parseDeviceDate(String value) throws ParseException {
		return Strings.isNullOrEmpty(value) ? null : new SimpleDateFormat(DEVICE_DATE_FORMAT).parse(value);
	}
}
