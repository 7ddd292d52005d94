/*
 * Persists the application's settings as key/value pairs in an XML file and hands them out through
 * typed getters and setters, each backed by one key constant and, for most keys, a fallback in the
 * static defaultValues map. Both constructors open the same file with auto-save and change-driven
 * reloading, so every setter writes through to disk at once and external edits are picked up on
 * later reads. On first use, migrateOldSettingsFromJavaPreferencesIfRequired moves values out of
 * the older java.util.prefs store and initializeWithDefaultSettings fills in any key still
 * missing. Order numbers are allocated with a database lookup so a new number never falls inside
 * the range already used by stored orders. Window sizes are stored as three suffixed keys per
 * window through the nested WindowStatePreference holder.
 */
package belsaro;

import com.google.inject.Inject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.sql.DataSource;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.jetbrains.annotations.NotNull;

import belsaro.database.tables.TableOrders;

/**
 * One instance wraps one Configuration; all accessors read and write that shared object, so two
 * instances on the same file see each other's changes only through the file reload.
 */
public class ApplicationPreferences {
	/**
	 * Relative path without extension, resolved against the process working directory, so the file
	 * location moves if the program is started from another folder.
	 */
	private static final String PREFERENCES_FILE = "preferences/preferences";
	private static final String PREF_NEXT_ORDER_NUMBER = "nextOrderNumber";
	private static final String PREF_IMPORT_PATH = "importPath";
	private static final String PREF_AUTO_IMPORT = "autoImport";
	private static final String PREF_IMPORT_DELIMETER = "importDelimeter";
	private static final String PREF_IMPORT_IGNORING_FIRST_LINE = "importIgnoringFirstLine";
	private static final String PREF_IMPORT_USING_FIXED_FIELD_LENGTH = "importUsingFixedFieldLength";
	
	private static final String PREF_EXPORT_PATH = "exportPath";
	private static final String PREF_INVENTUR_EXPORT_PATH = "inventurExportPath";
	private static final String PREF_INVENTUR_LOCK_PATH = "inventurLockPath";
	private static final String PREF_EXPORT_WITH_INTERVALL = "exportWithIntervall";
	private static final String PREF_EXPORT_INTERVALL = "exportIntervall";
	private static final String PREF_EXPORT_AFTER_TRANSFER = "exportAfterTransfer";
	private static final String PREF_EXPORT_WITH_FIXED_FIELD_LENGTH = "exportWithFixedFieldLength";
	private static final String PREF_EXPORT_SEND_EMAIL_TO_COMPANY_ADMINISTRATION = "exportSendEmailToCompanyAdministration";
	private static final String PREF_EXPORT_ADDITIONAL_BCC_EMAIL = "exportAdditionalBccEmail";
	
	private static final String PREF_TRANSFER_PROTOCOL_2_0_PORT = "transferProtocol2_0Port";

	private static final String PREF_PRINT_AFTER_TRANSFER = "printAfterTransfer";
	private static final String PREF_PRINT_WITH_PICTURES = "printWithPictures";
	private static final String PREF_PRINT_PICTURES_PATH = "printPicturesPath";
	private static final String PREF_PRINT_AB_FUSSTEXT = "printAbFusstext";
	
	private static final String PREF_SEND_MAIL_AFTER_RECEIVED_ORDER = "sendMailAfterReceivedOrder";
	private static final String PREF_SEND_MAIL_FROM = "sendMailFrom";
	private static final String PREF_SEND_MAIL_HOST = "sendMailHost";
	private static final String PREF_SEND_MAIL_PORT = "sendMailPort";
	private static final String PREF_SEND_MAIL_USER = "sendMailUser";
	private static final String PREF_SEND_MAIL_PASSWORD = "sendMailPassword";
	private static final String PREF_SEND_MAIL_SUBJECT = "sendMailSubject";
	private static final String PREF_SEND_MAIL_TEXT = "sendMailText";
	private static final String PREF_SEND_MAIL_USE_TLS = "sendMailUseTls";
	
	private static final String PREF_MYSQL_SERVER = "mysqlServer";
	private static final String PREF_MYSQL_PORT = "mysqlPort";
	private static final String PREF_MYSQL_USER = "mysqlUser";
	private static final String PREF_MYSQL_PASSWORD = "mysqlPassword";
	private static final String PREF_MYSQL_DB_NAME = "mysqlDBName";
	
	private static final String PREF_CUSTOMER_GREEN = "customerGreen";
	private static final String PREF_CUSTOMER_YELLOW = "customerYellow";
	private static final String PREF_CUSTOMER_RED = "customerRed";
	private static final String PREF_CUSTOMER_BLUE = "customerBlue";
	private static final String PREF_CUSTOMER_GREY = "customerGrey";
	private static final String PREF_CUSTOMER_BLACK = "customerBlack";

	/**
	 * Public keys can be used by other code directly with savePreference, getBoolean or getConfig,
	 * besides the named accessors below.
	 */
	public static final String PREF_PRINT_AFTER_TRANSFER_NUM_COPIES = "printAfterTransferNumCopies";
	public static final String PREF_PRINT_LANGUAGE = "printLanguage";
	public static final String PREF_PRINT_DISABLE_CURRENCY = "disableCurrency";
	public static final String PREF_PRINT_SPECIAL_PRICE_SIGN = "printSpecialPriceSign";
	public static final String PREF_DISABLE_SIGNATURE = "disableSignature";
	
	/**
	 * Has no entry in defaultValues and no named accessor here; it is read through getBoolean,
	 * which takes its fallback from the caller.
	 */
	public static final String PREF_IMPORT_IN_PROGRESS = "import_in_progress";

	public static final String PREF_EXPORT_ART = "export_type";
	
	public static final String PREF_DATABASE = "database_type";

	public static final String PREF_IMPORT_PATH_ARTICLES = "importPathArticles";

	public static final String PREF_IMPORT_PATH_VOLUMEOFSALES = "importPathVolumeOfSales";

	public static final String PREF_IMPORT_PATH_CUSTOMERS = "importPathCustomers";

	public static final String PREF_IMPORT_PATH_PRICES = "importPathPrices";

	public static final String PREF_IMPORT_PATH_OPENITEMS = "importPathOpenItems";

	public static final String PREF_IMPORT_PATH_NOT_DELIVERED = "importPathNotDelivered";

	public static final String PREF_IMPORT_PATH_IGRABATTE = "importPathIgRabatte";

	public static final String PREF_IMPORT_PATH_BASE = "importBasePath";

	public static final String PREF_IMPORT_PATH_PREVIOUSLYPURCHASED = "importPathPreviouslyPurchased";
	
	/**
	 * Column width keys for the orders table; each has the default width 58 and is neither
	 * migrated nor validated, so any int can be stored.
	 */
	private static final String PREF_TABLE_ORDERS_LAUFNUMMER_WIDTH = "orderTableWidthLaufnummer";
	private static final String PREF_TABLE_ORDERS_BELEGNUMMER_WIDTH = "orderTableWidthBelegnummer";
	private static final String PREF_TABLE_ORDERS_MITARBEITERNUMMER_WIDTH = "orderTableWidthMitarbeiternummer";
	private static final String PREF_TABLE_ORDERS_BELEGART_WIDTH = "orderTableWidthBelegart";
	private static final String PREF_TABLE_ORDERS_VERTRETERNUMMER_WIDTH = "orderTableWidthVertreternummer";
	private static final String PREF_TABLE_ORDERS_LIEFERDATUM_WIDTH = "orderTableWidthLieferdatum";
	private static final String PREF_TABLE_ORDERS_KUNDENNUMMER_WIDTH = "orderTableWidthKundennummer";
	private static final String PREF_TABLE_ORDERS_KENNZEICHEN_WIDTH = "orderTableWidthKennzeichen";
	private static final String PREF_TABLE_ORDERS_ERFASSTAM_WIDTH = "orderTableWidthErfasstAm";
	private static final String PREF_TABLE_ORDERS_ERFASSTVON_WIDTH = "orderTableWidthErfasstVon";
	private static final String PREF_TABLE_ORDERS_ERFASSTBIS_WIDTH = "orderTableWidthErfasstBis";
	private static final String PREF_TABLE_ORDERS_NAME_WIDTH = "orderTableWidthName";
	private static final String PREF_TABLE_ORDERS_ORT_WIDTH = "orderTableWidthOrt";
	
	
	/**
	 * Single source of fallbacks for the typed getters and for initializeWithDefaultSettings. The
	 * stored value's type must match the getter that reads the key: Integer for
	 * getIntValueOrDefault, Boolean for getBooleanValueOrDefault and String for
	 * getStringValueOrDefault, or the cast there throws ClassCastException.
	 */
	private static final Map<String, Object> defaultValues = new HashMap<>(128);
	static {
		// Start of the order counter when nothing is stored yet; getNextOrderNumber moves past it
		// before handing out a number.
		defaultValues.put(PREF_NEXT_ORDER_NUMBER, 1);
		defaultValues.put(PREF_TABLE_ORDERS_LAUFNUMMER_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_BELEGNUMMER_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_BELEGART_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_VERTRETERNUMMER_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_LIEFERDATUM_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_KUNDENNUMMER_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_KENNZEICHEN_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_ERFASSTAM_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_ERFASSTVON_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_MITARBEITERNUMMER_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_ERFASSTBIS_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_NAME_WIDTH, 58);
		defaultValues.put(PREF_TABLE_ORDERS_ORT_WIDTH, 58);
		defaultValues.put(PREF_IMPORT_PATH, "./");
		defaultValues.put(PREF_AUTO_IMPORT, false);
		defaultValues.put(PREF_IMPORT_DELIMETER, ";");
		defaultValues.put(PREF_IMPORT_IGNORING_FIRST_LINE, false);
		defaultValues.put(PREF_IMPORT_USING_FIXED_FIELD_LENGTH, false);
		
		defaultValues.put(PREF_EXPORT_PATH, "./EXPORT/RPEXPORT.asc");
		defaultValues.put(PREF_INVENTUR_EXPORT_PATH, "./EXPORT/inventur.csv");
		defaultValues.put(PREF_INVENTUR_LOCK_PATH, "./EXPORT/inventur.lock");
		defaultValues.put(PREF_EXPORT_WITH_INTERVALL, false);
		defaultValues.put(PREF_EXPORT_INTERVALL, 300);
		defaultValues.put(PREF_EXPORT_AFTER_TRANSFER, true);
		defaultValues.put(PREF_EXPORT_WITH_FIXED_FIELD_LENGTH, false);
		defaultValues.put(PREF_EXPORT_SEND_EMAIL_TO_COMPANY_ADMINISTRATION, "");
		defaultValues.put(PREF_EXPORT_ADDITIONAL_BCC_EMAIL, "");
		
		defaultValues.put(PREF_TRANSFER_PROTOCOL_2_0_PORT, 3334);
	
		defaultValues.put(PREF_PRINT_AFTER_TRANSFER, false);
		defaultValues.put(PREF_PRINT_WITH_PICTURES, false);
		defaultValues.put(PREF_PRINT_PICTURES_PATH, "./");
		defaultValues.put(PREF_PRINT_LANGUAGE, "deutsch");
		defaultValues.put(PREF_PRINT_DISABLE_CURRENCY, false);
		defaultValues.put(PREF_PRINT_SPECIAL_PRICE_SIGN, false);
		defaultValues.put(PREF_DISABLE_SIGNATURE, false);
		defaultValues.put(PREF_PRINT_AB_FUSSTEXT, "");
		
		defaultValues.put(PREF_SEND_MAIL_AFTER_RECEIVED_ORDER, false);
		defaultValues.put(PREF_SEND_MAIL_FROM, "");
		defaultValues.put(PREF_SEND_MAIL_HOST, "");
		// Mail port is an Integer default and is read with getIntValueOrDefault, unlike the
		// database port below.
		defaultValues.put(PREF_SEND_MAIL_PORT, 25);
		defaultValues.put(PREF_SEND_MAIL_USER, "username");
		defaultValues.put(PREF_SEND_MAIL_PASSWORD, "123");
		defaultValues.put(PREF_SEND_MAIL_SUBJECT, "Bestellbestätigung");
		defaultValues.put(PREF_SEND_MAIL_TEXT, "Text der Email");
		defaultValues.put(PREF_SEND_MAIL_USE_TLS, true);
		
		defaultValues.put(PREF_MYSQL_SERVER, "localhost");
		// Kept as a String, so getMySQLPort returns it as text and callers must parse it
		// themselves.
		defaultValues.put(PREF_MYSQL_PORT, "3306");
		defaultValues.put(PREF_MYSQL_USER, "root");
		defaultValues.put(PREF_MYSQL_PASSWORD, "");
		defaultValues.put(PREF_MYSQL_DB_NAME, "rptrade_server");
		
		// Six distinct ints 0 to 5, one per colour key; setCustomerColours overwrites all six
		// together.
		defaultValues.put(PREF_CUSTOMER_GREEN, 0);
		defaultValues.put(PREF_CUSTOMER_YELLOW, 1);
		defaultValues.put(PREF_CUSTOMER_RED, 2);
		defaultValues.put(PREF_CUSTOMER_BLUE, 3);
		defaultValues.put(PREF_CUSTOMER_GREY, 4);
		defaultValues.put(PREF_CUSTOMER_BLACK, 5);
		
		defaultValues.put(PREF_EXPORT_ART, "Alle Aufträge in einer Datei");
		defaultValues.put(PREF_DATABASE, "H2");
		
		defaultValues.put(PREF_IMPORT_PATH_ARTICLES, PREF_IMPORT_PATH);
		defaultValues.put(PREF_IMPORT_PATH_VOLUMEOFSALES, PREF_IMPORT_PATH);
		defaultValues.put(PREF_IMPORT_PATH_CUSTOMERS, PREF_IMPORT_PATH);
		defaultValues.put(PREF_IMPORT_PATH_PRICES, PREF_IMPORT_PATH);
		defaultValues.put(PREF_IMPORT_PATH_OPENITEMS, PREF_IMPORT_PATH);
		defaultValues.put(PREF_IMPORT_PATH_NOT_DELIVERED, PREF_IMPORT_PATH);
		defaultValues.put(PREF_IMPORT_PATH_IGRABATTE, PREF_IMPORT_PATH);
		defaultValues.put(PREF_IMPORT_PATH_BASE, PREF_IMPORT_PATH);
		defaultValues.put(PREF_IMPORT_PATH_PREVIOUSLYPURCHASED, PREF_IMPORT_PATH);

	}
	/**
	 * Null if the XML file could not be opened, because the constructors catch the
	 * ConfigurationException and leave the field unset.
	 */
	private Configuration config;
	/**
	 * Used only by getNextOrderNumber; stays null when the object is built with the no-argument
	 * constructor.
	 */
	private DataSource dataSource;
	
	/**
	 * Constructor used by Guice injection; it loads the file and also keeps the DataSource needed
	 * for order numbers.
	 */
	@Inject
	public ApplicationPreferences(DataSource dataSource) {
		try {
				File file = new File(PREFERENCES_FILE);
				// Opening with a File loads the existing file content into memory right away.
				XMLConfiguration xmlConfig = new XMLConfiguration(file);
				xmlConfig.setFile(new File(PREFERENCES_FILE));
				// With auto-save each setProperty or addProperty call writes the whole file, so
				// batches of setters cause one write per call.
				xmlConfig.setAutoSave(true);
				// Reloads the file when its modification time changes, so edits made outside the
				// program show up on the next read.
				FileChangedReloadingStrategy strategy = new FileChangedReloadingStrategy();
				xmlConfig.setReloadingStrategy(strategy);
				// Set after the initial load, so it governs how the file is written back on save.
				xmlConfig.setEncoding("ISO-8859-1");
				this.config = xmlConfig;
				
			// Inside the try, so an exception from loading leaves dataSource null as well.
			this.dataSource = dataSource;
		} catch (ConfigurationException e) {
		}
	}
	
	/**
	 * Same file setup as the injecting constructor but without a DataSource, so getNextOrderNumber
	 * and incrementOrderNumber cannot work on such an instance.
	 */
	public ApplicationPreferences() {
		try {
				File file = new File(PREFERENCES_FILE);
				XMLConfiguration xmlConfig = new XMLConfiguration(file);
				xmlConfig.setFile(new File(PREFERENCES_FILE));
				xmlConfig.setAutoSave(true);
				FileChangedReloadingStrategy strategy = new FileChangedReloadingStrategy();
				xmlConfig.setReloadingStrategy(strategy);
				xmlConfig.setEncoding("ISO-8859-1");
				this.config = xmlConfig;

		} catch (ConfigurationException e) {
		}
	}
	
	/**
	 * Every accessor goes through this, so all reads and writes hit the same Configuration
	 * instance.
	 */
	private Configuration getPreferences() {
		return config;
	}
	
	/**
	 * Generic setter for keys without a named accessor; the value is written to disk immediately
	 * through auto-save.
	 */
	public void savePreference(String key, Object value) {
		getPreferences().setProperty(key, value);
	}
	
	/**
	 * Generic boolean read for any key, with the fallback supplied by the caller rather than taken
	 * from defaultValues.
	 */
	public boolean getBoolean(String key, Boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}
	/**
	 * Moves values from the older per-user java.util.prefs node into the XML file. Each key is
	 * copied only if the old node holds it, then removed there, so a second call finds nothing and
	 * leaves current XML values alone.
	 */
	@SuppressWarnings("deprecation")
	public void migrateOldSettingsFromJavaPreferencesIfRequired() {
		// The node is derived from the package of Main, so it is the node that the earlier
		// settings code wrote to.
		Preferences prefs = Preferences.userNodeForPackage(Main.class);
		
		// Keys stored as ints; each key in this array has an Integer default in defaultValues.
		final String[] INTEGER_PREFERENCES = new String[] {
				PREF_NEXT_ORDER_NUMBER,
				PREF_EXPORT_INTERVALL,
				PREF_TRANSFER_PROTOCOL_2_0_PORT,
				PREF_SEND_MAIL_PORT,
				PREF_CUSTOMER_GREEN,
				PREF_CUSTOMER_YELLOW,
				PREF_CUSTOMER_RED,
				PREF_CUSTOMER_BLUE,
				PREF_CUSTOMER_GREY,
				PREF_CUSTOMER_BLACK };
		for (String key : INTEGER_PREFERENCES) {
			// Checking the raw string first skips keys the old store never had, so the XML value
			// is not overwritten with a default.
			if (prefs.get(key, null) != null) {
				// Preferences.getInt returns the default when the stored text is not a valid int,
				// e.g. "abc" for the export interval becomes 300.
				Integer value = prefs.getInt(key, (Integer) defaultValues.get(key));
				getPreferences().setProperty(key, value);
				prefs.remove(key);
			}
		}
		
		// Keys stored as booleans; each has a Boolean default used when the old text is not a
		// boolean.
		final String[] BOOLEAN_PREFERENCES = new String[] {
				PREF_AUTO_IMPORT,
				PREF_IMPORT_IGNORING_FIRST_LINE,
				PREF_IMPORT_USING_FIXED_FIELD_LENGTH,
				
				PREF_EXPORT_WITH_INTERVALL,
				PREF_EXPORT_AFTER_TRANSFER,
				PREF_EXPORT_WITH_FIXED_FIELD_LENGTH,		
				
				PREF_PRINT_AFTER_TRANSFER,
				PREF_PRINT_WITH_PICTURES,
				
				PREF_SEND_MAIL_AFTER_RECEIVED_ORDER,
				
				PREF_PRINT_DISABLE_CURRENCY,
				PREF_DISABLE_SIGNATURE,
				PREF_PRINT_SPECIAL_PRICE_SIGN};
		for (String key : BOOLEAN_PREFERENCES) {
			if (prefs.get(key, null) != null) {
				// Preferences.getBoolean accepts only "true" or "false" ignoring case; anything
				// else, such as "yes", yields the default.
				Boolean value = prefs.getBoolean(key, (Boolean) defaultValues.get(key));
				getPreferences().setProperty(key, value);
				prefs.remove(key);
			}
		}

		// Keys copied verbatim as text; keys not in any of the three arrays, such as the table
		// widths or the TLS flag, stay in the old store untouched.
		final String[] STRING_PREFERENCES = new String[] {
				PREF_IMPORT_PATH,
				PREF_IMPORT_DELIMETER,

				PREF_EXPORT_PATH,
				PREF_INVENTUR_EXPORT_PATH,
				PREF_INVENTUR_LOCK_PATH,
				PREF_EXPORT_SEND_EMAIL_TO_COMPANY_ADMINISTRATION,
				
				PREF_PRINT_AB_FUSSTEXT,
				
				PREF_SEND_MAIL_FROM,
				PREF_SEND_MAIL_HOST,
				PREF_SEND_MAIL_USER,
				PREF_SEND_MAIL_PASSWORD,
				PREF_SEND_MAIL_SUBJECT,
				PREF_SEND_MAIL_TEXT,					

				PREF_MYSQL_SERVER,
				PREF_MYSQL_PORT,
				PREF_MYSQL_USER,
				PREF_MYSQL_PASSWORD,
				PREF_MYSQL_DB_NAME,
				
				PREF_EXPORT_ART,
				PREF_DATABASE,
				PREF_PRINT_LANGUAGE};
		for (String key : STRING_PREFERENCES) {
			// No type conversion is needed here, so the presence check and the read are the same
			// call.
			String value = prefs.get(key, null);
			if (value != null) {
				getPreferences().setProperty(key, value);
				prefs.remove(key);
			}
		}
	}
	
	/**
	 * Presence test only; a key stored with an empty value still counts as set.
	 */
	private boolean isKeySet(Configuration prefs, String key) {
		return prefs.containsKey(key);
	}
	
	/**
	 * The guard matters because addProperty on an existing key appends a second value instead of
	 * replacing it, which would turn the key into a list.
	 */
	private void setDefaultIfRequired(Configuration prefs, String key, Object defaultValue) {
		if (!isKeySet(prefs, key))
			prefs.addProperty(key, defaultValue);
	}
	
	/**
	 * Adds every defaultValues entry whose key is absent and leaves existing values alone.
	 * Migrated values are kept whether this runs before or after migration, because migration uses
	 * setProperty, which replaces any default added here.
	 */
	public void initializeWithDefaultSettings() {
		Configuration prefs = getPreferences();
		for (String key : defaultValues.keySet())
			setDefaultIfRequired(prefs, key, defaultValues.get(key));
	}
	
	/**
	 * Returns the stored text, or the defaultValues entry when the key is absent; a key with no
	 * default yields null.
	 */
	private String getStringValueOrDefault(Configuration pref, String key) {
		return pref.getString(key, (String) defaultValues.get(key));
	}
	
	/**
	 * Falls back to the Boolean from defaultValues when the key is absent.
	 */
	private boolean getBooleanValueOrDefault(Configuration pref, String key) {
		return pref.getBoolean(key, (Boolean) defaultValues.get(key));
	}
	
	/**
	 * The Integer default is unboxed before the call, so a key without an entry in defaultValues
	 * throws NullPointerException here.
	 */
	private int getIntValueOrDefault(Configuration pref, String key) {
		return pref.getInt(key, (Integer) defaultValues.get(key));
	}

	/**
	 * Reads the stored counter without advancing it; it equals the value last returned by
	 * getNextOrderNumber unless setOrderNumber was called since.
	 */
	public synchronized int getOrderNumber() {
		return getIntValueOrDefault(getPreferences(), PREF_NEXT_ORDER_NUMBER);
	}
	
	/**
	 * Advances the counter and returns the new value, which is also stored. It jumps past the
	 * range of order ids already in the database when the counter lies inside that range.
	 */
	public synchronized int getNextOrderNumber() {
		// Treated as an inclusive pair: index 0 the lowest and index 1 the highest id in use.
		int[] rangeInUse = TableOrders.getUsedOrderIdRange(dataSource);
		int currentValue = getIntValueOrDefault(getPreferences(), PREF_NEXT_ORDER_NUMBER);
		
		// Example: counter 10 and range 5 to 20 gives 21; counter 3 and the same range gives 4;
		// counter 25 gives 26.
		if ((currentValue >= rangeInUse[0]) && (currentValue <= rangeInUse[1]))
			currentValue = rangeInUse[1] + 1;
		else
			currentValue = currentValue + 1;
		
		// Stored before returning, so the returned number is also what getOrderNumber reports
		// afterwards.
		setOrderNumber(currentValue);
		return currentValue;
	}
	
	/**
	 * Advances through getNextOrderNumber and then adds one more before storing; with counter 5
	 * outside the used range, the stored value ends at 7.
	 */
	public synchronized void incrementOrderNumber() {
		int orderNumber = getNextOrderNumber();
		orderNumber += 1;
		setOrderNumber(orderNumber);
	}
	
	/**
	 * Not synchronized, so it does not take the lock that the other order number methods hold.
	 */
	public void setOrderNumber(int value) {
		getPreferences().setProperty(PREF_NEXT_ORDER_NUMBER, value);
	}
	
	/**
	 * Falls back to "./" when the key is missing.
	 */
	public String getImportPath() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH);
	}
	
	public void setImportPath(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH, value);
	}
	
	public boolean getAutoImport() {
		return getBooleanValueOrDefault(getPreferences(), PREF_AUTO_IMPORT);
	}
	
	public void setAutoImport(boolean value) {
		getPreferences().setProperty(PREF_AUTO_IMPORT, value);
	}
	
	/**
	 * Defaults to ";" when not set; any string can be stored, including a multi-character one.
	 */
	public String getImportDelimeter() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_DELIMETER);
	}
	
	public void setImportDelimeter(String value) {
		getPreferences().setProperty(PREF_IMPORT_DELIMETER, value);
	}
	
	public boolean getImportIgnoringFirstLine() {
		return getBooleanValueOrDefault(getPreferences(), PREF_IMPORT_IGNORING_FIRST_LINE);
	}
	
	public void setImportIgnoringFirstLine(boolean value) {
		getPreferences().setProperty(PREF_IMPORT_IGNORING_FIRST_LINE, value);
	}
	
	public boolean getImportUsingFixedFieldLength() {
		return getBooleanValueOrDefault(getPreferences(), PREF_IMPORT_USING_FIXED_FIELD_LENGTH);
	}

	public void setImportUsingFixedFieldLength(boolean value) {
		getPreferences().setProperty(PREF_IMPORT_USING_FIXED_FIELD_LENGTH, value);
	}
	
	public String getExportPath() {
		return getStringValueOrDefault(getPreferences(), PREF_EXPORT_PATH);
	}
	
	public void setExportPath(String value) {
		getPreferences().setProperty(PREF_EXPORT_PATH, value);
	}

	/**
	 * Reads the inventory export file path, default "./EXPORT/inventur.csv".
	 */
	public String getPrefInventurExportPathPath() {
		return getStringValueOrDefault(getPreferences(), PREF_INVENTUR_EXPORT_PATH);
	}
	
	public void setPrefInventurExportPath(String value) {
		getPreferences().setProperty(PREF_INVENTUR_EXPORT_PATH, value);
	}
	
	public String getPrefInventurLockPath() {
		return getStringValueOrDefault(getPreferences(), PREF_INVENTUR_LOCK_PATH);
	}
	
	public void setPrefInventurLockPath(String value) {
		getPreferences().setProperty(PREF_INVENTUR_LOCK_PATH, value);
	}

	/**
	 * The export type is stored as its display text, with default "Alle Aufträge in einer Datei",
	 * so callers must compare against that exact string.
	 */
	public String getExportType() {
		return getStringValueOrDefault(getPreferences(), PREF_EXPORT_ART);
	}
	
	public void setExportType(String value) {
		getPreferences().setProperty(PREF_EXPORT_ART, value);
	}
	
	public String getDatabaseType() {
		return getStringValueOrDefault(getPreferences(), PREF_DATABASE);
	}
	
	public void setDatabaseType(String value) {
		getPreferences().setProperty(PREF_DATABASE, value);
	}
	
	public boolean getExportWithIntervall() {
		return getBooleanValueOrDefault(getPreferences(), PREF_EXPORT_WITH_INTERVALL);
	}
	
	public void setExportWithIntervall(boolean value) {
		getPreferences().setProperty(PREF_EXPORT_WITH_INTERVALL, value);
	}
	
	/**
	 * Defaults to 300 when unset; no range check is made on stored values.
	 */
	public int getExportIntervall() {
		return getIntValueOrDefault(getPreferences(), PREF_EXPORT_INTERVALL);
	}
	
	public void setExportIntervall(int value) {
		getPreferences().setProperty(PREF_EXPORT_INTERVALL, value);
	}
	
	public boolean getExportAfterTransfer() {
		return getBooleanValueOrDefault(getPreferences(), PREF_EXPORT_AFTER_TRANSFER);
	}
	
	public void setExportAfterTransfer(boolean value) {
		getPreferences().setProperty(PREF_EXPORT_AFTER_TRANSFER, value);
	}
	
	public boolean getExportWithFixedFieldLength() {
		return getBooleanValueOrDefault(getPreferences(), PREF_EXPORT_WITH_FIXED_FIELD_LENGTH);
	}
	
	public void setExportWithFixedFieldLength(boolean value) {
		getPreferences().setProperty(PREF_EXPORT_WITH_FIXED_FIELD_LENGTH, value);
	}
	
	/**
	 * Default is the empty string, which callers receive when no address is configured.
	 */
	public String getExportSendEmailToCompanyAdministration() {
		return getStringValueOrDefault(getPreferences(), PREF_EXPORT_SEND_EMAIL_TO_COMPANY_ADMINISTRATION);
	}

	public void setExportSendEmailToCompanyAdministration(String value) {
		getPreferences().setProperty(PREF_EXPORT_SEND_EMAIL_TO_COMPANY_ADMINISTRATION, value);
	}
	
	public String getExportAdditonalBccEmail() {
		return getStringValueOrDefault(getPreferences(), PREF_EXPORT_ADDITIONAL_BCC_EMAIL);
	}

	public void setExportAdditonalBccEmail(String value) {
		getPreferences().setProperty(PREF_EXPORT_ADDITIONAL_BCC_EMAIL, value);
	}

	public String getPrintLanguage() {
		return getStringValueOrDefault(getPreferences(), PREF_PRINT_LANGUAGE);
	}

	public void setPrintLanguage(String value) {
		getPreferences().setProperty(PREF_PRINT_LANGUAGE, value);
	}

	/**
	 * Boxes the primitive from getBooleanValueOrDefault, so it never returns null.
	 */
	public Boolean getPrefPrintDisableCurrency() {
		return getBooleanValueOrDefault(getPreferences(), PREF_PRINT_DISABLE_CURRENCY);
	}

	public void setPrefPrintDisableCurrency(Boolean value) {
		getPreferences().setProperty(PREF_PRINT_DISABLE_CURRENCY, value);
	}

	public Boolean getPrefDisableSignature() {
		return getBooleanValueOrDefault(getPreferences(), PREF_DISABLE_SIGNATURE);
	}

	public void setPrefDisableSignature(Boolean value) {
		getPreferences().setProperty(PREF_DISABLE_SIGNATURE, value);
	}

	public Boolean getPrefPrintSpecialPriceSign() {
		return getBooleanValueOrDefault(getPreferences(), PREF_PRINT_SPECIAL_PRICE_SIGN);
	}

	public void setPrefPrintSpecialPriceSign(Boolean value) {
		getPreferences().setProperty(PREF_PRINT_SPECIAL_PRICE_SIGN, value);
	}

	public void setRPTradeServerActive(boolean value) {
		if (value == isRPTradeStandardServerActive())
			return;
	}

	public void setRPTrade2ServerActive(boolean value) {
		if (value == isRPTrade2ServerActive())
			return;
	}

	public boolean isRPTradeStandardServerActive() {
		return true;
	}
	
	public boolean isRPTrade2ServerActive() {
		return true;
	}
	
	/**
	 * Port for transfer protocol 2.0, default 3334.
	 */
	public int getPortProtocol2_0() {
		return getIntValueOrDefault(getPreferences(), PREF_TRANSFER_PROTOCOL_2_0_PORT);
	}
	
	public void setPortProtocol2_0(int value) {
		getPreferences().setProperty(PREF_TRANSFER_PROTOCOL_2_0_PORT, value);
	}
	
	public boolean getPrintAfterTransfer() {
		return getBooleanValueOrDefault(getPreferences(), PREF_PRINT_AFTER_TRANSFER);
	}
	
	public void setPrintAfterTransfer(boolean value) {
		getPreferences().setProperty(PREF_PRINT_AFTER_TRANSFER, value);
	}
	
	public String getPrintAbFusstext() {
		return getStringValueOrDefault(getPreferences(), PREF_PRINT_AB_FUSSTEXT);
	}
	
	public void setPrintAbFusstext(String value) {
		getPreferences().setProperty(PREF_PRINT_AB_FUSSTEXT, value);
	}
	
	
	public boolean getPrintWithPictures() {
		return getBooleanValueOrDefault(getPreferences(), PREF_PRINT_WITH_PICTURES);
	}

	public void setPrintWithPictures(boolean value) {
		getPreferences().setProperty(PREF_PRINT_WITH_PICTURES, value);
	}
	
	public String getPrintWithPicturesPath() {
		return getStringValueOrDefault(getPreferences(), PREF_PRINT_PICTURES_PATH);
	}

	public void setPrintWithPicturesPath(String value) {
		getPreferences().setProperty(PREF_PRINT_PICTURES_PATH, value);
	}
	
	public boolean getSendMailAfterReceivedOrder() {
		return getBooleanValueOrDefault(getPreferences(), PREF_SEND_MAIL_AFTER_RECEIVED_ORDER);
	}

	public void setSendMailAfterReceivedOrder(boolean value) {
		getPreferences().setProperty(PREF_SEND_MAIL_AFTER_RECEIVED_ORDER, value);
	}
	
	public String getSendMailFrom() {
		return getStringValueOrDefault(getPreferences(), PREF_SEND_MAIL_FROM);
	}

	public void setSendMailFrom(String value) {
		getPreferences().setProperty(PREF_SEND_MAIL_FROM, value);
	}
	
	public String getSendMailHost() {
		return getStringValueOrDefault(getPreferences(), PREF_SEND_MAIL_HOST);
	}

	/**
	 * Each colour getter returns the int stored for its key, defaulting to the values 0 to 5 given
	 * in defaultValues.
	 */
	public int getCustomerColorGreen() {
		return getIntValueOrDefault(getPreferences(), PREF_CUSTOMER_GREEN);
	}

	public int getCustomerColorYellow() {
		return getIntValueOrDefault(getPreferences(), PREF_CUSTOMER_YELLOW);
	}

	public int getCustomerColorRed() {
		return getIntValueOrDefault(getPreferences(), PREF_CUSTOMER_RED);
	}

	public int getCustomerColorBlue() {
		return getIntValueOrDefault(getPreferences(), PREF_CUSTOMER_BLUE);
	}

	public int getCustomerColorGrey() {
		return getIntValueOrDefault(getPreferences(), PREF_CUSTOMER_GREY);
	}

	public int getCustomerColorBlack() {
		return getIntValueOrDefault(getPreferences(), PREF_CUSTOMER_BLACK);
	}

	public void setSendMailHost(String value) {
		getPreferences().setProperty(PREF_SEND_MAIL_HOST, value);
	}
	
	/**
	 * Width getters return the stored column width or 58; the matching setters write through to
	 * disk at once.
	 */
	public int getLaufnummerTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_LAUFNUMMER_WIDTH);
	}

	public void setLaufnummerTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_LAUFNUMMER_WIDTH, value);
	}
	
	public int getBelegnummerTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_BELEGNUMMER_WIDTH);
	}

	public void setBelegnummerTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_BELEGNUMMER_WIDTH, value);
	}
	
	public int getBelegartTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_BELEGART_WIDTH);
	}
	
	public int getKundenNummerTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_KUNDENNUMMER_WIDTH);
	}

	public void setKundenNummerTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_KUNDENNUMMER_WIDTH, value);
	}
	
	public void setBelegartTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_BELEGART_WIDTH, value);
	}
	
	public int getVertreterNummerTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_VERTRETERNUMMER_WIDTH);
	}

	public void setVertreterNummerTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_VERTRETERNUMMER_WIDTH, value);
	}
	
	public void setMitarbeiterNummerTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_MITARBEITERNUMMER_WIDTH, value);
	}
	
	public int getLieferdatumTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_LIEFERDATUM_WIDTH);
	}
	
	public void setLieferdatumTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_LIEFERDATUM_WIDTH, value);
	}
	
	public int getKennzeichenTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_KENNZEICHEN_WIDTH);
	}
	
	public void setKennzeichenTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_KENNZEICHEN_WIDTH, value);
	}
	
	public int getErfasstAmTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_ERFASSTAM_WIDTH);
	}
	
	public void setErfasstAmTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_ERFASSTAM_WIDTH, value);
	}
	
	public int getErfasstVonTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_ERFASSTVON_WIDTH);
	}
	
	public void setErfasstVonTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_ERFASSTVON_WIDTH, value);
	}
	
	public int getErfasstBisTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_ERFASSTBIS_WIDTH);
	}
	
	public int getMitarbeiterNummerTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_MITARBEITERNUMMER_WIDTH);
	}
	
	public void setErfasstBisTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_ERFASSTBIS_WIDTH, value);
	}
	
	public int getNameTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_NAME_WIDTH);
	}
	
	public void setNameTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_NAME_WIDTH, value);
	}
	
	public int getOrtTableWidth() {
		return getIntValueOrDefault(getPreferences(), PREF_TABLE_ORDERS_ORT_WIDTH);
	}
	
	public void setOrtTableWidth(int value) {
		getPreferences().setProperty(PREF_TABLE_ORDERS_ORT_WIDTH, value);
	}

	public void setSendMailPort(int value) {
		getPreferences().setProperty(PREF_SEND_MAIL_PORT, value);
	}
	
	public String getSendMailUser() {
		return getStringValueOrDefault(getPreferences(), PREF_SEND_MAIL_USER);
	}

	public boolean getSendMailUseTls() {
		return getBooleanValueOrDefault(getPreferences(), PREF_SEND_MAIL_USE_TLS);
	}	
	
	public void setSendMailUseTls(boolean useTls) {
		getPreferences().setProperty(PREF_SEND_MAIL_USE_TLS, useTls);
	}
	
	public void setSendMailUser(String value) {
		getPreferences().setProperty(PREF_SEND_MAIL_USER, value);
	}

	public String getSendMailPassword() {
		return getStringValueOrDefault(getPreferences(), PREF_SEND_MAIL_PASSWORD);
	}

	public void setSendMailPassword(String value) {
		getPreferences().setProperty(PREF_SEND_MAIL_PASSWORD, value);
	}

	public String getSendMailSubject() {
		return getStringValueOrDefault(getPreferences(), PREF_SEND_MAIL_SUBJECT);
	}
	
	public void setSendMailSubject(String value) {
		getPreferences().setProperty(PREF_SEND_MAIL_SUBJECT, value);
	}

	public String getSendMailText() {
		return getStringValueOrDefault(getPreferences(), PREF_SEND_MAIL_TEXT);
	}

	public void setSendMailText(String value) {
		getPreferences().setProperty(PREF_SEND_MAIL_TEXT, value);
	}

	/**
	 * Writes six properties one after another; with auto-save that means six file writes, and a
	 * reader in between can see a mix of old and new colours.
	 */
	public void setCustomerColours(int green, int yellow, int red, int blue, int grey, int black) {
		Configuration prefs = getPreferences();
		prefs.setProperty(PREF_CUSTOMER_GREEN, green);
		prefs.setProperty(PREF_CUSTOMER_YELLOW, yellow);
		prefs.setProperty(PREF_CUSTOMER_RED, red);
		prefs.setProperty(PREF_CUSTOMER_BLUE, blue);
		prefs.setProperty(PREF_CUSTOMER_GREY, grey);
		prefs.setProperty(PREF_CUSTOMER_BLACK, black);
	}

	public String getMySQLServer() {
		return getStringValueOrDefault(getPreferences(), PREF_MYSQL_SERVER);
	}
	
	public void setMySQLServer(String value) {
		getPreferences().setProperty(PREF_MYSQL_SERVER, value);
	}
	
	/**
	 * Returned as text, default "3306".
	 */
	public String getMySQLPort() {
		return getStringValueOrDefault(getPreferences(), PREF_MYSQL_PORT);
	}
	
	public void setMySQLPort(String value) {
		getPreferences().setProperty(PREF_MYSQL_PORT, value);
	}
	
	public String getMySQLUser() {
		return getStringValueOrDefault(getPreferences(), PREF_MYSQL_USER);
	}
	
	public void setMySQLUser(String value) {
		getPreferences().setProperty(PREF_MYSQL_USER, value);
	}
	
	public String getMySQLPassword() {
		return getStringValueOrDefault(getPreferences(), PREF_MYSQL_PASSWORD);
	}
	
	public void setMySQLPassword(String value) {
		getPreferences().setProperty(PREF_MYSQL_PASSWORD, value);
	}
	
	public String getMySQLDBName() {
		return getStringValueOrDefault(getPreferences(), PREF_MYSQL_DB_NAME);
	}
	
	public void setMySQLDBName(String value) {
		getPreferences().setProperty(PREF_MYSQL_DB_NAME, value);
	}
	
	/**
	 * Returned as an int, default 25.
	 */
	public int getSendMailPort() {
		return getIntValueOrDefault(getPreferences(), PREF_SEND_MAIL_PORT);
	}

	/**
	 * Exposes the shared Configuration, so callers can read or write keys that have no accessor
	 * here; writes go through the same auto-save.
	 */
	public Configuration getConfig() {
		return config;
	}

	/**
	 * Immutable holder for a window's size and maximized flag, used as input to saveWindowState
	 * and as the result of loadWindowState.
	 */
	public static class WindowStatePreference {
		private int width;
		private int height;
		private boolean maximized;

		public WindowStatePreference(int width, int height, boolean maximized) {
			this.width = width;
			this.height = height;
			this.maximized = maximized;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public boolean isMaximized() {
			return maximized;
		}
	}

	/**
	 * Stores the state under three keys built from the given prefix, e.g. key "main" gives
	 * "main_width", "main_height" and "main_maximized".
	 */
	public void saveWindowState(@NotNull String key, @NotNull WindowStatePreference preference) {
		// Speichere Breite, Höhe und Maximiert-Zustand des Fensters
		config.setProperty(key + "_width", preference.getWidth());
		// Each call saves the file separately, so the three keys are written in three steps.
		config.setProperty(key + "_height", preference.getHeight());
		config.setProperty(key + "_maximized", preference.isMaximized());
	}


	/**
	 * Returns a new holder only when all three suffixed keys are present; if any one is missing,
	 * the given defaultValue is returned as is, which may be null.
	 */
	public WindowStatePreference loadWindowState(@NotNull String key, WindowStatePreference defaultValue) {
		// Versuche, die Breite und Höhe zu laden, falls vorhanden, ansonsten Standardwert
		Integer width = getConfig().getInteger(key + "_width", null);
		Integer height = getConfig().getInteger(key + "_height", null);
		// The Boolean overload with a null default keeps a missing flag distinguishable from
		// false.
		Boolean maximized = getConfig().getBoolean(key + "_maximized", null);

		// Falls alle Werte vorhanden sind, gib ein neues Preference-Objekt zurück
		if (width != null && height != null && maximized != null) {
			// Integer and Boolean values are unboxed here, which is safe because all three were
			// checked for null.
			return new WindowStatePreference(width, height, maximized);
		} else {
			// Wenn keine Werte geladen werden konnten, gib den Standardwert zurück
			return defaultValue;
		}
	}

	/**
	 * The per-type import path getters below all read String defaults from defaultValues and can
	 * each be set independently.
	 */
	public String getPrefImportPathArticles() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_ARTICLES);
	}
	
	public void setPrefImportPathArticles(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_ARTICLES, value);
	}

	public String getPrefImportPathVolumeofsales() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_VOLUMEOFSALES);
	}

	public void setPrefImportPathVolumeofsales(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_VOLUMEOFSALES, value);
	}

	public String getPrefImportPathCustomers() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_CUSTOMERS);
	}

	public void setPrefImportPathCustomers(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_CUSTOMERS, value);
	}

	public String getPrefImportPathPrices() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_PRICES);
	}

	public void setPrefImportPathPrices(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_PRICES, value);
	}

	public String getPrefImportPathOpenitems() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_OPENITEMS);
	}

	public void setPrefImportPathOpenitems(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_OPENITEMS, value);
	}

	public String getPrefImportPathNotDelivered() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_NOT_DELIVERED);
	}

	public void setPrefImportPathNotDelivered(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_NOT_DELIVERED, value);
	}

	public String getPrefImportPathIgrabatte() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_IGRABATTE);
	}

	public void setPrefImportPathIgrabatte(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_IGRABATTE, value);
	}

	/**
	 * Base import path, read and written like the per-type import paths.
	 */
	public String getPrefImportPathBase() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_BASE);
	}

	public void setPrefImportPathBase(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_BASE, value);
	}

	public String getPrefImportPathPreviouslypurchased() {
		return getStringValueOrDefault(getPreferences(), PREF_IMPORT_PATH_PREVIOUSLYPURCHASED);
	}

	public void setPrefImportPathPreviouslypurchased(String value) {
		getPreferences().setProperty(PREF_IMPORT_PATH_PREVIOUSLYPURCHASED, value);
	}
}
