package belsaro;

import java.io.File;

/**
 * Paths starting with "./" and the bare file names resolve against the working directory at run
 * time.
 */
public class Constants {
    // Steuercodes für den Auftragserfassungs Barcode

    public static final int TYPE_PREVIOUSLYPURCHASED = 7;

    /**
     * A relative path, so the output folder moves with the working directory.
     */
    public static final File PDF_OUTPUT_DIR = new File("OUTPUT/PDF");

    /**
     * Die Datei welche die Standard Einstellungen für die Tabelle der Artikel
     * enthält
     */
    public static final String DEFAULT_FILE_SETTINGS_ARTICLES = "./interface/default/articles.json";
    /**
     * Die Datei welche die Standard Einstellungen für die Tabelle der Kunden
     * enthält
     */
    public static final String DEFAULT_FILE_SETTINGS_CUSTOMERS = "./interface/default/customers.json";

    /**
     * Die Datei welche die Standard Einstellungen für die Tabelle der Preis
     * enthält
     */
    public static final String DEFAULT_FILE_SETTINGS_PRICES = "./interface/default/prices.json";

    /**
     * Die Datei welche die Standard Einstellungen für die Tabelle der
     * Offenpositionen enthält
     */
    public static final String DEFAULT_FILE_SETTINGS_OPENPOSITION = "./interface/default/openpositions.json";

    /**
     * Die Datei welche die Standard Einstellungen für die Tabelle der Aufträge
     * enthält
     */
    public static final String DEFAULT_FILE_SETTINGS_ORDERS = "./interface/default/order.json";

    /**
     * Die Datei welche die Standard Einstellungen für die Tabelle der
     * Auftragspositionen enthält
     */
    public static final String DEFAULT_FILE_SETTINGS_POSITION = "./interface/default/position.json";

    /**
     * Die Datei die als Standard für den Artikel Import verwendet
     */
    public static final String DEFAULT_FILE_ARTICLES = "./data/default/articles.asc";

    /**
     * Die Datei die als Standard für den Kunden Import verwendet
     */
    public static final String DEFAULT_FILE_CUSTOMERS = "./data/default/customers.asc";

    /**
     * Die Datei die als Standard für den Preis Import verwendet
     */
    public static final String DEFAULT_FILE_PRICES = "./data/default/prices.asc";

    /**
     * Die Datei die als Standard für den OffenPosition Import verwendet
     */
    public static final String DEFAULT_FILE_OPENPOSITION = "./data/default/openitems.asc";

    /**
     * Die Datei die als Standard für den Auftrags Import verwendet
     */
    public static final String DEFAULT_FILE_ORDERS = "./data/default/orders.asc";

    /**
     * Die Datei die als Standard für den Import der nicht gelieferten Positionen verwendet
     */
    public static final String DEFAULT_FILE_NOTDELIVERED = "./data/default/notDelivered.asc";

    /**
     * Die Datei die als Standard für den Umsatz Import verwendet
     */
    public static final String DEFAULT_FILE_VOLUMEOFSALES = "./data/default/umsatz.asc";

    /**
     * Die Datei in der die Device Eigenschaften gespeichert werden
     */
    public static final String DEFAULT_DEVICE_FILE = "./settings/device.json";

    /**
     * Die Standard Lizenzdatei
     */
    public static final File DEFAULT_LICENCE_FILE = new File("./licence.lic");

    /**
     * Standard Dateiname für den Export
     */
    public static final String DEFAULT_EXPORT_FILE = "./EXPORT/RPEXPORT.asc";

    /**
     * Standard Dateiname für den Inventur Export
     */
    public static final String DEFAULT_INVENTUR_FILE = "./EXPORT/inventur.csv";

    /**
     * Sperrdatei für den Inventur Export
     */
    public static final String DEFAULT_INVENTUR_LOCK_FILE = "./EXPORT/inventur.lock";

    /**
     * Das Trennzeichen zwischen zwei Datensätzen
     */
    public static final String DEFAULT_EXPORT_ROW_DELIMETER = "\r\n";
    /**
     * Das Trennzeichen welches eine Spalte in einem Datensatz trennt
     */
    public static final String DEFAULT_EXPORT_COL_DELIMETER = "»";

    /**
     * Das Trennzeichen zwischen zwei Datensätzen
     */
    public static final String DEFAULT_IMPORT_ROW_DELIMETER = "\n";

    /**
     * Das Trennzeichen welches eine Spalte in einem Datensatz trennt
     */
    public static final String DEFAULT_IMPORT_COL_DELIMETER = ";";

    /**
     * Das Trennzeichen welches eine Spalte in einem Datensatz trennt
     */
    public static final String DEFAULT_DATENEXPORT_COL_DELIMETER = ";";
    /**
     * Das Trennzeichen zwischen zwei Datensätzen
     */
    public static final String DEFAULT_DATENEXPORT_ROW_DELIMETER = "\r\n";

    /**
     * Zeichensatz für den Export als csv
     */
    public static final String CHARSET_EXPORT = "ISO-8859-1";

    /**
     * Zeichensatz für den Import
     */
    public static final String CHARSET_IMPORT = "ISO-8859-1"; 

    /**
     * Cache-Datei für die Rückmeldung
     */
    public static String RUECK_ASC_ZIP_FILE = "RUECK_CACHE.DB";

    public static String KOZIOL_PREISE_ASC_ZIP_FILE = "PARTNER_PREISE_CACHE.DB";

    /* Kunde Export */

    /**
     * Werden Daten für das CRM exportiert dann werden die Daten in diesen
     * Dateien abgespeichert.
     */
    public static String CRM_EXPORT_PATH_ANSPRECHPARTNER = "CRM_ANSPRECHPARTNER.CSV";
    /**
     * These names are not final, so code may reassign them. Readers always see the current value.
     */
    public static String CRM_EXPORT_PATH_BERICHTE = "CRM_BERICHTE.CSV";
    public static String CRM_EXPORT_PATH_FAHRTEN = "CRM_FAHRTEN.CSV";
    public static String CRM_EXPORT_PATH_RHYTHMEN = "CRM_RHYTHMEN.CSV";
    public static String CRM_EXPORT_PATH_TOUREN = "CRM_TOUREN.CSV";

    /**
     * Datei für den UVP Export.
     */
    public static String RPMODULE_UVP_EXPORTPATH = "UVP_EXPORT.CSV";
}
