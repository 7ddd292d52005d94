package belsaro.dataimport.importer.pricefileimporter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import belsaro.ApplicationPreferences;
import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.ImportValidationConstraint;

/**
 * Manages the import of price files in emerald format.
 *
 */
public class EmeraldPriceFileImporter extends PriceFileImporter {

	//Import Constraints
	private static final ImportValidationConstraint[] CONSTRAINTS = {
		new UniqueFieldsConstraint(),
		new AbMengeFormatConstraint(),
		new PreisFormatConstraint()};

	/**
	 * @param applicationPreferences Preferences for the application.
	 * @param sqlProvider The provider for sql queries. Will be used to retrieve the
	 * queries which are needed by the importer to perform the price import into the database.
	 * @param dataSource DataSource for getting database connection objects.
	 * @param importFile File to import.
	 */
	public EmeraldPriceFileImporter(DataSource dataSource, SQLProvider sqlProvider,
			ApplicationPreferences applicationPreferences, File importFile) {
		super(dataSource,sqlProvider, applicationPreferences, importFile);
		// Every importer instance gets the same static constraint array. This works because the
		// constraints keep no per-instance state.
		setConstraints(CONSTRAINTS);
	}

	@Override
	protected Map<RawKeys, String> getRawValues(String line, Map<RawKeys, String> rawValuesMap) {
		// Only delimited lines are supported. With fixed field lengths enabled, every line throws
		// IllegalArgumentException.
		if (getApplicationPreferences().getImportUsingFixedFieldLength()) {
			throw new IllegalArgumentException("Emerald Priceimport does not support import by fixed field lengths.");
		}

		// String.split treats the delimiter as a regular expression, so characters such as "|" or
		// "." in the preference need escaping. Split also drops trailing empty fields:
		// "a;b;c;d;e;1,00;;;;;;" gives 6 values, not 12.
		String[] values = line.split(getApplicationPreferences().getImportDelimeter());

		// Padding to 12 keeps indexes 0 to 11 valid for short lines. Fields after the twelfth are
		// ignored.
		if(values.length < 12) {
			values = createStringArrayWithSize(values, 12);
		}

		// A passed map is cleared, refilled and returned as the same object, so the previous
		// line's values are gone. A new map of capacity 15 gets 16 slots with threshold 12, enough
		// for the 11 entries without resizing.
		Map<RawKeys, String> result;
		if(rawValuesMap == null)
			result = new HashMap<>(15);
		else {
			result = rawValuesMap;
			result.clear();
		}

		result.put(RawKeys.PREISLISTENKENNZEICHEN, trimmed(values[0]));
		result.put(RawKeys.ARTIKELNUMMER, trimmed(values[1]));
		result.put(RawKeys.KUNDENNUMMER, trimmed(values[2]));
		result.put(RawKeys.PREISGRUPPE,
				trimmed(values[3]));
		// Index 4 is never read, and prices start at index 5.
		result.put(RawKeys.PREIS1, trimmed(values[5]));
		result.put(RawKeys.PREIS2, trimmed(values[6]));
		result.put(RawKeys.PREIS3, trimmed(values[7]));
		result.put(RawKeys.PREIS4, trimmed(values[8]));
		result.put(RawKeys.PREIS2_ABMENGE, trimmed(values[9]));
		result.put(RawKeys.PREIS3_ABMENGE, trimmed(values[10]));
		result.put(RawKeys.PREIS4_ABMENGE, trimmed(values[11]));

		return result;
	}
}
