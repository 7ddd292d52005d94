/*
 * Loads an article import file into temporary database tables, checks it, turns its raw text
 * columns into typed values and then runs the final import statements. onLoad creates three
 * temporary tables, splits each non-blank line into raw strings keyed by RawKeys and batches one
 * insert per line together with its line number. onValidate checks the loaded data against the
 * CONSTRAINTS array. onImport calls removeMalformedRows with the chosen policy, then
 * convertValues, then the import, Serien and Stücklistennummern statements in that order, and
 * onCleanup drops the temporary table. When the database type is "mysql", the batched inserts use
 * a second JDBC connection built from DatabaseModule settings, which is closed in a finally block.
 */
package belsaro.dataimport.importer.articlefileimporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import belsaro.ApplicationPreferences;
import belsaro.database.DatabaseModule;
import belsaro.database.data.Article;
import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractCsvImporter;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.Importer;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;
import belsaro.utils.PreparedStatementUtils;

import view.DataImportWindow;

/**
 * The importer keeps one piece of mutable instance state, RowsToImport; everything else is read
 * through the data source, the SQL provider and the preferences that the constructor passes up to
 * AbstractCsvImporter.
 */
public class ArticleFileImporter extends AbstractCsvImporter {

	/**
	 * These constants are keys handed to SQLProvider.getSql, which returns the statement text;
	 * they are not SQL themselves.
	 */
	private static final String SQL_DROP_TEMPORARY_TABLE = "dataimport/articlefileimporter/drop_temporary_import_table_if_exists";
	private static final String SQL_CREATE_TEMPORARY_TABLE1 = "dataimport/articlefileimporter/create_temporary_import_table1";
	private static final String SQL_CREATE_TEMPORARY_TABLE2 = "dataimport/articlefileimporter/create_temporary_import_table2";
	private static final String SQL_CREATE_TEMPORARY_TABLE3 = "dataimport/articlefileimporter/create_temporary_import_table3";
	private static final String SQL_INSERT_RAW_VALUES = "dataimport/articlefileimporter/insert_raw_values_into_temporary_table";
	/**
	 * These keys are public, while the drop, create and raw-insert keys above are private; all of
	 * them are resolved the same way, through getSqlProvider().getSql.
	 */
	public static final String SQL_SELECT_ROWS_TO_CONVERT = "dataimport/articlefileimporter/select_values_to_convert";
	public static final String SQL_INSERT_CONVERTED_VALUES = "dataimport/articlefileimporter/insert_converted_values";
	public static final String SQL_INSERT_CONVERTED_SERIEN = "dataimport/articlefileimporter/insert_converted_serien";
	public static final String SQL_INSERT_CONVERTED_STUECKLISTENNUMMERN = "dataimport/articlefileimporter/insert_converted_stuecklistennummern";
	public static final String SQL_IMPORT = "dataimport/articlefileimporter/import.sql";
	public static final String SQL_IMPORT_STUECKLISTENNUMMERN = "dataimport/articlefileimporter/import_stuecklistennummern";
	public static final String SQL_IMPORT_SERIEN = "dataimport/articlefileimporter/import_serien";

	/**
	 * Holds the field widths used only in fixed-length mode: 59 widths adding up to 1086
	 * characters, so the first field spans 6 characters and the second the next 15.
	 */
	public static final int[] LINE_PROFILE = { 6, 15, 15, 40, 40, 8, 8, 8, 8, 6,
			6, 6, 6, 8, 10, 10, 10, 10, 5, 10, 5, 10, 5, 30, 30, 30, 20, 1, 15,
			15, 36, 15, 15, 15, 40, 40, 40, 40, 40, 40, 1, 1, 1, 8, 6, 40, 40,
			30, 40, 1, 1, 20, 20, 50, 15, 15, 20, 50, 10 };

	/**
	 * Declaration order matters: onLoad binds the raw insert parameters in exactly this order,
	 * from ANZAHLSEMI at position 1 to ARTIKELSORTIERUNG at 64, with the line number at 65, and
	 * the count of 64 values is the length every parsed line is padded to. The file's column order
	 * differs, since the file interleaves each Bestelldatum with its Bestellmenge.
	 */
	private enum RawKeys {
		ANZAHLSEMI, ARTIKELNUMMER, BARCODE, BEZEICHNUNG1DEUTSCH, BEZEICHNUNG2DEUTSCH, PREIS1, PREIS2, PREIS3, PREIS4, PREIS1ABMENGE, PREIS2ABMENGE, PREIS3ABMENGE, PREIS4ABMENGE, AKTIONSPREIS, AKTIONVONDATUM, AKTIONBISDATUM, LAGERBESTAND, BESTELLDATUM1, BESTELLDATUM2, BESTELLDATUM3, BESTELLMENGE1, BESTELLMENGE2, BESTELLMENGE3, RUBRIK, WARENGRUPPE, ARTIKELGRUPPE, SERIEN, STATUS, STATUSTEXT, AUSFUEHRUNG, VERPACKUNGSEINHEIT, BARCODE2, AKTIONSPREIS2, LAGERBESTAND2, BEZEICHNUNG1ENGLISCH, BEZEICHNUNG2ENGLISCH, BEZEICHNUNG1FRANZOESISCH, BEZEICHNUNG2FRANZOESISCH, BEZEICHNUNG1NIEDERLAENDISCH, BEZEICHNUNG2NIEDERLAENDISCH, BEZEICHNUNG3, KENNZEICHEN_TOPSELLER, KENNZEICHEN_SONDERANGEBOT, KENNZEICHEN_NEUHEIT, UVP, UMVERPACKUNG, BEZEICHNUNG1SPANISCH, BEZEICHNUNG2SPANISCH, ARTIKELKATEGORIE4, STUECKLISTENNUMMERN, STUECKLISTE_JANEIN, FARBARTIKEL_JANEIN, GRUPPENKENNZEICHEN, ARTIKELRABATTGRUPPE, ARTIKELBILD, FARBNUMMER, GROESSENNUMMER, MATRIXKENNZEICHEN, ARTIKELQUERVERWEISE, LIEFERANTENARTIKELNUMMER, LIEFERANTENNAME, LIEFERANTENNUMMER, ARTIKELRABATTFAEHIG, ARTIKELSORTIERUNG
	}

	/**
	 * Stays 0 until onLoad finishes its batch, after which it holds the length of the returned
	 * update-count array, one entry per batched line.
	 */
	public int RowsToImport = 0;

	/**
	 * Constraints used to validate the import file.
	 */
	private static final ImportValidationConstraint[] CONSTRAINTS = {
		new SemikolonConstraint(), new UniqueArtikelnummerConstraint(), new PreisFormatConstraint(),
		new BooleanValuesConstraint(), new StuecklistennummernConstraint(), new StatusConstraint(),
		new RubrikNotEmptyConstraint(), new ArtikelnummerNotEmptyConstraint() };

	/**
	 * Every instance is built with the same static CONSTRAINTS array, which the base class uses
	 * when onValidate calls validateConstraints.
	 */
	public ArticleFileImporter(DataSource dataSource, SQLProvider sqlProvider,
			ApplicationPreferences applicationPreferences, File file) {
		super(dataSource, sqlProvider, applicationPreferences, file, CONSTRAINTS);
	}

	/**
	 * Reads the source file and fills the raw import table. The pooled connection and the reader
	 * are closed by try-with-resources, and the optional MySQL connection is closed in finally.
	 * SQL, IO and driver-loading failures are all wrapped in OperationFailedException.
	 */
	@Override
	protected void onLoad() throws OperationFailedException {
		// Declared outside the try so that the finally block can close it; it remains null for
		// every database type other than "mysql".
		Connection connSpeed = null;
		try (Connection conn = this.getDataSource().getConnection();
				BufferedReader br = this.getBufferedReaderOfSourceFile()) {
			String line;

			this.notifyProgressListeners(Importer.ImportStage.LOADING, "Lese Datei…");

			// The three temporary tables are created before the insert statement is prepared and
			// before any line is read. The variable ps is reused for each create statement and
			// then for the insert.
			PreparedStatement ps = conn.prepareStatement(this.getSqlProvider().getSql(SQL_CREATE_TEMPORARY_TABLE1));
			ps.execute();
			ps = conn.prepareStatement(this.getSqlProvider().getSql(SQL_CREATE_TEMPORARY_TABLE2));
			ps.execute();
			ps = conn.prepareStatement(this.getSqlProvider().getSql(SQL_CREATE_TEMPORARY_TABLE3));
			ps.execute();

			// Counts every line read after the optional header, blank ones included. For a header,
			// a data line, a blank line and another data line, the two rows are stored with line
			// numbers 1 and 3.
			int currentLine = 0;
			String SQLLine = "";
			this.consumeFirstLineIfRequired(br);

			// One map is reused for all lines. getRawValues overwrites every key it sets on each
			// call, so no parsed value carries over from the previous line.
			Map<RawKeys, String> map = new HashMap<>(16);
			if (this.getApplicationPreferences().getDatabaseType().equals("mysql")) { // separate connection with batch rewriting for faster import
				Class.forName("com.mysql.jdbc.Driver");
				// Host, port, database name and credentials come from static DatabaseModule
				// fields, not from the DataSource, so those fields must already be set when a
				// MySQL import runs.
				connSpeed = DriverManager.getConnection("jdbc:mysql://" + DatabaseModule._sMySQLServer + ":" + DatabaseModule._sMySQLPort
						+ "/" + DatabaseModule._sMySQLDBName + "?useUnicode=true&allowMultiQueries=true&rewriteBatchedStatements=true",
						DatabaseModule._sMySQLUser, DatabaseModule._sMySQLPW);
				ps = connSpeed.prepareStatement(this.getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
			} else {
				ps = conn.prepareStatement(this.getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
			}
			while ((line = br.readLine()) != null) {
				// The counter is incremented before the blank-line check, so skipped lines still
				// advance the stored line numbers.
				currentLine++;
				// statusMessageLabel is a static field that may be null when no import window
				// exists; every label update in this class is guarded this way.
				if (DataImportWindow.statusMessageLabel != null)
					DataImportWindow.statusMessageLabel.setText("Artikel-Daten: lade Zeile " + currentLine);
				// Parameter positions start again at 1 for each line, and each line overwrites all
				// 65 parameters before addBatch.
				int lauf = 1;
				if (line.trim().length() == 0) {
					continue;
				}
				// Returns the same map instance that was passed in. The null check inside
				// getRawValues only matters for callers that pass null.
				map = this.getRawValues(line, map);
				// Bindings follow the RawKeys order, not the file's column order; the count of ';'
				// characters goes into the first parameter.
				ps.setString(lauf, map.get(RawKeys.ANZAHLSEMI));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.ARTIKELNUMMER));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BARCODE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG1DEUTSCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG2DEUTSCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.PREIS1));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.PREIS2));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.PREIS3));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.PREIS4));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.PREIS1ABMENGE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.PREIS2ABMENGE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.PREIS3ABMENGE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.PREIS4ABMENGE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.AKTIONSPREIS));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.AKTIONVONDATUM));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.AKTIONBISDATUM));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.LAGERBESTAND));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BESTELLDATUM1));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BESTELLDATUM2));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BESTELLDATUM3));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BESTELLMENGE1));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BESTELLMENGE2));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BESTELLMENGE3));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.RUBRIK));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.WARENGRUPPE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.ARTIKELGRUPPE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.SERIEN));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.STATUS));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.STATUSTEXT));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.AUSFUEHRUNG));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.VERPACKUNGSEINHEIT));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BARCODE2));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.AKTIONSPREIS2));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.LAGERBESTAND2));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG1ENGLISCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG2ENGLISCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG1FRANZOESISCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG2FRANZOESISCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG1NIEDERLAENDISCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG2NIEDERLAENDISCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG3));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.KENNZEICHEN_TOPSELLER));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.KENNZEICHEN_SONDERANGEBOT));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.KENNZEICHEN_NEUHEIT));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.UVP));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.UMVERPACKUNG));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG1SPANISCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.BEZEICHNUNG2SPANISCH));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.ARTIKELKATEGORIE4));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.STUECKLISTENNUMMERN));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.STUECKLISTE_JANEIN));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.FARBARTIKEL_JANEIN));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.GRUPPENKENNZEICHEN));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.ARTIKELRABATTGRUPPE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.ARTIKELBILD));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.FARBNUMMER));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.GROESSENNUMMER));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.MATRIXKENNZEICHEN));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.ARTIKELQUERVERWEISE));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.LIEFERANTENARTIKELNUMMER));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.LIEFERANTENNAME));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.LIEFERANTENNUMMER));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.ARTIKELRABATTFAEHIG));
				lauf++;
				ps.setString(lauf, map.get(RawKeys.ARTIKELSORTIERUNG));
				lauf++;
				// The physical line number fills the 65th and last parameter, after the 64 raw
				// values.
				ps.setInt(lauf, currentLine);
				ps.addBatch();

			}
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Artikel-Daten: importiere " + currentLine + " Zeilen in Roh-Tabelle");
			// All lines are sent in one batch after the whole file has been read, so every row is
			// held in the batch until this point.
			int[] affectedRecords = ps.executeBatch();
			this.RowsToImport = affectedRecords.length;
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText(affectedRecords.length + " Artikel-Daten in Roh-Tabelle importiert");

		} catch (SQLException ex) {
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Artikel-Daten: " + ex.toString());
			// The same exception ends up both in the label text and as the cause of the rethrown
			// OperationFailedException.
			throw new OperationFailedException("Artikel-Daten: Database error: ", ex);
		} catch (IOException ex) {
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Can't read article import file " + ex.toString());
			throw new OperationFailedException("Can't read article import file", ex);
		} catch (ClassNotFoundException ex) {
			// a missing MySQL driver stops the load
			throw new OperationFailedException("MySQL driver not found", ex);
		} finally {
			// The MySQL connection is not part of the try-with-resources, so it is closed here on
			// every path, success or failure.
			closeQuietly(connSpeed);
		}
	}

	/**
	 * Splits one line and stores each trimmed field under its RawKeys key; file fields are read
	 * strictly in sequence, with index advancing once per field.
	 */
	private Map<RawKeys, String> getRawValues(String line, Map<RawKeys, String> map) {
		// A null map gets a fresh HashMap; otherwise the caller's map is filled in place and
		// returned.
		Map<RawKeys, String> m = map;
		if (m == null) {
			m = new HashMap<>();
		}

		// The array always has at least 64 entries, more than the 62 fields read below, so a short
		// line does not cause an index error. Extra fields on a long line are ignored.
		String[] values = this.parseArticleImportLine(line);
		int index = 0;
		// ANZAHLSEMI is not a field from the line; it is the semicolon count of the whole
		// untrimmed line, stored as text.
		m.put(RawKeys.ANZAHLSEMI, String.valueOf(this.countSemi(line)));
		String artikelnummer = this.trimmed(values[index++]);

		m.put(RawKeys.ARTIKELNUMMER, artikelnummer);
		m.put(RawKeys.BARCODE, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG1DEUTSCH, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG2DEUTSCH, this.trimmed(values[index++]));
		m.put(RawKeys.PREIS1, this.trimmed(values[index++]));
		m.put(RawKeys.PREIS2, this.trimmed(values[index++]));
		m.put(RawKeys.PREIS3, this.trimmed(values[index++]));
		m.put(RawKeys.PREIS4, this.trimmed(values[index++]));
		m.put(RawKeys.PREIS1ABMENGE, this.trimmed(values[index++]));
		m.put(RawKeys.PREIS2ABMENGE, this.trimmed(values[index++]));
		m.put(RawKeys.PREIS3ABMENGE, this.trimmed(values[index++]));
		m.put(RawKeys.PREIS4ABMENGE, this.trimmed(values[index++]));
		m.put(RawKeys.AKTIONSPREIS, this.trimmed(values[index++]));
		m.put(RawKeys.AKTIONVONDATUM, this.trimmed(values[index++]));
		m.put(RawKeys.AKTIONBISDATUM, this.trimmed(values[index++]));
		m.put(RawKeys.LAGERBESTAND, this.trimmed(values[index++]));
		m.put(RawKeys.BESTELLDATUM1, this.trimmed(values[index++]));
		// The file alternates Bestelldatum and Bestellmenge, so this read order differs from the
		// RawKeys order used for binding.
		m.put(RawKeys.BESTELLMENGE1, this.trimmed(values[index++]));
		m.put(RawKeys.BESTELLDATUM2, this.trimmed(values[index++]));
		m.put(RawKeys.BESTELLMENGE2, this.trimmed(values[index++]));
		m.put(RawKeys.BESTELLDATUM3, this.trimmed(values[index++]));
		m.put(RawKeys.BESTELLMENGE3, this.trimmed(values[index++]));
		m.put(RawKeys.RUBRIK, this.trimmed(values[index++]));
		m.put(RawKeys.WARENGRUPPE, this.trimmed(values[index++]));
		m.put(RawKeys.ARTIKELGRUPPE, this.trimmed(values[index++]));
		m.put(RawKeys.SERIEN, this.trimmed(values[index++]));
		m.put(RawKeys.STATUS, this.trimmed(values[index++]));
		m.put(RawKeys.STATUSTEXT, this.trimmed(values[index++]));
		m.put(RawKeys.AUSFUEHRUNG, this.trimmed(values[index++]));
		// Test ob Artikelnummer leer
		if (artikelnummer == null) {
			// When the first field gives null, the field after AUSFUEHRUNG is taken as the article
			// number and VERPACKUNGSEINHEIT stays null. In both branches exactly one field is read
			// here, so all later fields keep the same positions.
			m.put(RawKeys.ARTIKELNUMMER, this.trimmed(values[index++]));
			m.put(RawKeys.VERPACKUNGSEINHEIT, null);
		} else {
			m.put(RawKeys.VERPACKUNGSEINHEIT, this.trimmed(values[index++]));
		}
		m.put(RawKeys.BARCODE2, this.trimmed(values[index++]));
		m.put(RawKeys.AKTIONSPREIS2, this.trimmed(values[index++]));
		m.put(RawKeys.LAGERBESTAND2, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG1ENGLISCH, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG2ENGLISCH, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG1FRANZOESISCH, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG2FRANZOESISCH, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG1NIEDERLAENDISCH, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG2NIEDERLAENDISCH, this.trimmed(values[index++]));
		m.put(RawKeys.KENNZEICHEN_TOPSELLER, this.trimmed(values[index++]));
		m.put(RawKeys.KENNZEICHEN_SONDERANGEBOT, this.trimmed(values[index++]));
		m.put(RawKeys.KENNZEICHEN_NEUHEIT, this.trimmed(values[index++]));
		m.put(RawKeys.UVP, this.trimmed(values[index++]));
		m.put(RawKeys.UMVERPACKUNG, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG1SPANISCH, this.trimmed(values[index++]));
		m.put(RawKeys.BEZEICHNUNG2SPANISCH, this.trimmed(values[index++]));
		m.put(RawKeys.ARTIKELKATEGORIE4, this.trimmed(values[index++]));
		m.put(RawKeys.STUECKLISTENNUMMERN, this.trimmed(values[index++]));
		m.put(RawKeys.STUECKLISTE_JANEIN, this.trimmed(values[index++]));
		m.put(RawKeys.FARBARTIKEL_JANEIN, this.trimmed(values[index++]));
		m.put(RawKeys.GRUPPENKENNZEICHEN, this.trimmed(values[index++]));
		m.put(RawKeys.ARTIKELRABATTGRUPPE, this.trimmed(values[index++]));
		m.put(RawKeys.ARTIKELBILD, this.trimmed(values[index++]));
		m.put(RawKeys.FARBNUMMER, this.trimmed(values[index++]));
		m.put(RawKeys.GROESSENNUMMER, this.trimmed(values[index++]));
		m.put(RawKeys.MATRIXKENNZEICHEN, this.trimmed(values[index++]));
		m.put(RawKeys.ARTIKELQUERVERWEISE, this.trimmed(values[index++]));
		m.put(RawKeys.LIEFERANTENARTIKELNUMMER, this.trimmed(values[index++]));
		m.put(RawKeys.LIEFERANTENNAME, this.trimmed(values[index++]));
		m.put(RawKeys.LIEFERANTENNUMMER, this.trimmed(values[index++]));
		m.put(RawKeys.ARTIKELRABATTFAEHIG, this.trimmed(values[index++]));
		m.put(RawKeys.ARTIKELSORTIERUNG, this.trimmed(values[index++]));

		return m;
	}

	/**
	 * Counts ';' characters whatever import delimiter is configured. For "a;b;c" the searches
	 * start at 0 and 2 and find positions 1 and 3, then the search from 4 finds nothing, giving 2.
	 */
	private int countSemi(String strLine) {
		int i = 0;
		int pos = -1;
		// Starting pos at -1 makes the first search begin at index 0; each later search starts one
		// past the previous match.
		while ((pos = strLine.indexOf(';', pos + 1)) != -1) {
			i++;
		}
		return i;
	}

	/**
	 * Chooses fixed-width or delimited splitting from the preferences and returns an array at
	 * least as long as RawKeys.values().
	 */
	private String[] parseArticleImportLine(String strLine) {
		String[] values;

		if (this.getApplicationPreferences().getImportUsingFixedFieldLength()) {
			// In fixed-length mode the line is cut by the widths in LINE_PROFILE. Its 59 fields are
			// padded to the number of RawKeys, as a short delimited line is below.
			values = this.createStringArrayWithSize(this.splitLineByFixedFieldLength(strLine, LINE_PROFILE),
					RawKeys.values().length);
		} else {
			// String.split treats the configured delimiter as a regular expression and drops
			// trailing empty strings. With ";", the line "A;B;;" gives only two elements, which
			// the padding below fills out to 64.
			values = strLine.split(this.getApplicationPreferences().getImportDelimeter());

			// Padding happens only when the array is short; a line with more than 64 fields keeps
			// its extra elements, and getRawValues never reads them.
			if (values.length < RawKeys.values().length) {
				values = this.createStringArrayWithSize(values, RawKeys.values().length);
			}
		}
		return values;
	}

	/**
	 * Validation only reports messages. It changes nothing itself and hands the static constraint
	 * list to the base class's validateConstraints.
	 */
	@Override
	protected List<ImportMessage> onValidate() throws OperationFailedException {
		this.notifyProgressListeners(Importer.ImportStage.VALIDATING, "Überprüfe Artikeldaten…");
		if (DataImportWindow.statusMessageLabel != null)
			DataImportWindow.statusMessageLabel.setText("Überprüfe Artikeldaten…");
		try {
			return this.validateConstraints();
		} catch (SQLException ex) {
			// An error mail is sent for SQL failures before the exception is wrapped; failures of
			// other kinds pass through without a mail.
			MailSender.sendErrorMail("Validating article import data failed " + ex.toString());
			throw new OperationFailedException("Validating article import data failed", ex);
		}
	}

	/**
	 * Every step uses one pooled connection, apart from the MySQL side connection that
	 * convertValues may open. The order matters: malformed rows are removed before conversion, and
	 * the three import statements run only after conversion has finished.
	 */
	@Override
	protected void onImport(AbstractImporter.ImportPolicy policy) throws OperationFailedException {
		try (Connection conn = this.getDataSource().getConnection()) {
			// Runs first, so rows rejected under the given policy never reach convertValues or the
			// import statements.
			this.removeMalformedRows(conn, this.getSqlProvider(), policy);

			this.notifyProgressListeners(Importer.ImportStage.IMPORTING, "Konvertiere Artikeldaten…");
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Konvertiere Artikeldaten…");
			this.convertValues(conn);

			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Importiere Artikeldaten in Datenbank…");
			this.notifyProgressListeners(Importer.ImportStage.IMPORTING, "Importiere Artikeldaten in Datenbank…");
			// The main import runs before the Serien and Stücklistennummern imports, and each
			// statement's update count is discarded.
			conn.prepareStatement(this.getSqlProvider().getSql(SQL_IMPORT)).executeUpdate();
			conn.prepareStatement(this.getSqlProvider().getSql(SQL_IMPORT_SERIEN)).executeUpdate();
			conn.prepareStatement(this.getSqlProvider().getSql(SQL_IMPORT_STUECKLISTENNUMMERN)).executeUpdate();
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Artikelimport abgeschlossen");

		} catch (OperationFailedException | SQLException ex) {
			// Both OperationFailedException from the steps above and SQLException are mailed and
			// wrapped again, so a convertValues failure arrives with two layers of
			// OperationFailedException.
			MailSender.sendErrorMail("Fehler beim Importieren von Artikeldaten " + ex.toString());
			throw new OperationFailedException("Fehler beim Importieren von Artikeldaten", ex);
		}
	}

	/**
	 * Reads the selected raw rows, converts each column to a typed value and batches inserts for
	 * converted rows, one row per Serie and one row per Stücklistennummer. All three are executed
	 * only after the result set has been fully read. Any Throwable is wrapped in
	 * OperationFailedException.
	 */
	private void convertValues(Connection conn) throws OperationFailedException {
		Connection connSpeed = null;
		try {
			PreparedStatement selectRowsStatement = conn.prepareStatement(this.getSqlProvider().getSql(
					SQL_SELECT_ROWS_TO_CONVERT));
			PreparedStatement insertSerienStatement, insertStuecklistennummernStatement;
			// On MySQL the Serien and Stücklistennummern batches go through the side connection,
			// while the select and the converted-row insert stay on the caller's connection.
			if (this.getApplicationPreferences().getDatabaseType().equals("mysql")) {
				Class.forName("com.mysql.jdbc.Driver");
				connSpeed = DriverManager.getConnection("jdbc:mysql://" + DatabaseModule._sMySQLServer + ":"
						+ DatabaseModule._sMySQLPort + "/" + DatabaseModule._sMySQLDBName
						+ "?useUnicode=true&allowMultiQueries=true&rewriteBatchedStatements=true",
						DatabaseModule._sMySQLUser, DatabaseModule._sMySQLPW);
				insertSerienStatement = connSpeed.prepareStatement(this.getSqlProvider().getSql(
								SQL_INSERT_CONVERTED_SERIEN));
				insertStuecklistennummernStatement = connSpeed.prepareStatement(this.getSqlProvider().getSql(
								SQL_INSERT_CONVERTED_STUECKLISTENNUMMERN));
			}else {
				insertSerienStatement = conn.prepareStatement(this.getSqlProvider().getSql(SQL_INSERT_CONVERTED_SERIEN));
				insertStuecklistennummernStatement = conn.prepareStatement(this.getSqlProvider().getSql(
								SQL_INSERT_CONVERTED_STUECKLISTENNUMMERN));
			}
			PreparedStatement insertRowsStatement = conn.prepareStatement(this.getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES));

			// Used only in the status label text, to report which result row is being converted.
			int currentLine = 0;
			try (ResultSet resultSet = selectRowsStatement.executeQuery()) {
				while (resultSet.next()) {
					currentLine++;

					// The row id is used only for the Stücklistennummern insert; the converted-row
					// and Serien inserts are keyed by artikelnummer.
					int id = resultSet.getInt("id");
					String artikelnummer = resultSet.getString("artikelnummer");
					String preis1Raw = resultSet.getString("preis1_raw");
					String preis2Raw = resultSet.getString("preis2_raw");
					String preis3Raw = resultSet.getString("preis3_raw");
					String preis4Raw = resultSet.getString("preis4_raw");
					String preis1AbMengeRaw = resultSet.getString("preis1AbMenge_raw");
					String preis2AbMengeRaw = resultSet.getString("preis2AbMenge_raw");
					String preis3AbMengeRaw = resultSet.getString("preis3AbMenge_raw");
					String preis4AbMengeRaw = resultSet.getString("preis4AbMenge_raw");
					String aktionspreisRaw = resultSet.getString("aktionspreis_raw");
					String aktionVonDatumRaw = resultSet.getString("aktionVonDatum_raw");
					String aktionBisDatumRaw = resultSet.getString("aktionBisDatum_raw");
					String lagerbestandRaw = resultSet.getString("lagerbestand_raw");
					String bestellmenge1Raw = resultSet.getString("bestellmenge1_raw");
					String bestellmenge2Raw = resultSet.getString("bestellmenge2_raw");
					String bestellmenge3Raw = resultSet.getString("bestellmenge3_raw");
					String serienRaw = resultSet.getString("serien_raw");
					String statusRaw = resultSet.getString("status_raw");
					String verpackungseinheitRaw = resultSet.getString("verpackungseinheit_raw");
					String kennzeichenTopsellerRaw = resultSet.getString("kennzeichenTopseller_raw");
					String kennzeichenNeuheitRaw = resultSet.getString("kennzeichenNeuheit_raw");
					String kennzeichenSonderangebotRaw = resultSet.getString("kennzeichenSonderangebot_raw");
					String uvpRaw = resultSet.getString("uvp_raw");
					String umverpackungRaw = resultSet.getString("umverpackung_raw");
					String stuecklistennummernRaw = resultSet.getString("stuecklistennummern_raw");
					String stuecklisteJaNeinRaw = resultSet.getString("stuecklisteJaNein_raw");
					String farbartikelJaNeinRaw = resultSet.getString("farbartikelJaNein_raw");

					// Each converter receives a second argument: "0" for prices, 0 for quantities,
					// false for flags. Only the two action dates and the status are given null.
					BigDecimal preis1Conv = this.convertBigDecimalAccordingToSpec(preis1Raw, "0");
					BigDecimal preis2Conv = this.convertBigDecimalAccordingToSpec(preis2Raw, "0");
					BigDecimal preis3Conv = this.convertBigDecimalAccordingToSpec(preis3Raw, "0");
					BigDecimal preis4Conv = this.convertBigDecimalAccordingToSpec(preis4Raw, "0");
					Integer preis1AbMengeConv = this.convertAbMenge(preis1AbMengeRaw, 0);
					Integer preis2AbMengeConv = this.convertAbMenge(preis2AbMengeRaw, 0);
					Integer preis3AbMengeConv = this.convertAbMenge(preis3AbMengeRaw, 0);
					Integer preis4AbMengeConv = this.convertAbMenge(preis4AbMengeRaw, 0);
					BigDecimal aktionspreisConv = this.convertBigDecimalAccordingToSpec(aktionspreisRaw, "0");
					Date aktionVonDatumConv = this.convertDate(aktionVonDatumRaw, null);
					Date aktionBisDatumConv = this.convertDate(aktionBisDatumRaw, null);
					Integer lagerbestandConv = this.convertInteger(lagerbestandRaw, 0);
					// Bestellmengen go through convertSignedInt, while Lagerbestand, status,
					// Verpackungseinheit and Umverpackung use convertInteger.
					Integer bestellmenge1Conv = this.convertSignedInt(bestellmenge1Raw, 0);
					Integer bestellmenge2Conv = this.convertSignedInt(bestellmenge2Raw, 0);
					Integer bestellmenge3Conv = this.convertSignedInt(bestellmenge3Raw, 0);
					Set<String> serienConv = Article.SERIEN_STRING_CONVERTER.convert(serienRaw);
					Integer statusConv = this.convertInteger(statusRaw, null);
					Integer verpackungseinheitConv = this.convertInteger(verpackungseinheitRaw, 0);
					// These Boolean results are unboxed by the ternaries below, which write them
					// as 1 or 0.
					Boolean kennzeichenTopsellerConv = this.convertBoolean(kennzeichenTopsellerRaw, false);
					Boolean kennzeichenNeuheitConv = this.convertBoolean(kennzeichenNeuheitRaw, false);
					Boolean kennzeichenSondernangebotConv = this.convertBoolean(kennzeichenSonderangebotRaw, false);
					BigDecimal uvpConv = this.convertBigDecimalAccordingToSpec(uvpRaw, "0");
					Integer umverpackungConv = this.convertInteger(umverpackungRaw, 0);
					Set<Integer> stuecklistennummernConv
							= Article.STUECKLISTENNUMMERN_STRING_CONVERTER.convert(stuecklistennummernRaw);
					Boolean stuecklisteJaNeinConv = this.convertBoolean(stuecklisteJaNeinRaw, false);
					Boolean farbartikelJaNeinConv = this.convertBoolean(farbartikelJaNeinRaw, false);

					// Binds 25 parameters in this order: artikelnummer, four prices, four quantity
					// thresholds, Aktionspreis, two dates, Lagerbestand, three Bestellmengen,
					// status, Verpackungseinheit, Topseller, Neuheit, Sonderangebot, UVP,
					// Umverpackung and the two Ja/Nein flags. The flag order differs from the file
					// order.
					int index = 1;
					if (!this.getApplicationPreferences().getDatabaseType().equals("mysql")) {
						insertRowsStatement.setString(index++, artikelnummer);
						PreparedStatementUtils.setBigDecimalOrNull(index++, insertRowsStatement, preis1Conv);
						PreparedStatementUtils.setBigDecimalOrNull(index++, insertRowsStatement, preis2Conv);
						PreparedStatementUtils.setBigDecimalOrNull(index++, insertRowsStatement, preis3Conv);
						PreparedStatementUtils.setBigDecimalOrNull(index++, insertRowsStatement, preis4Conv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, preis1AbMengeConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, preis2AbMengeConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, preis3AbMengeConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, preis4AbMengeConv);
						PreparedStatementUtils.setBigDecimalOrNull(index++, insertRowsStatement, aktionspreisConv);
						PreparedStatementUtils.setTimestampOrNull(index++, insertRowsStatement, aktionVonDatumConv);
						PreparedStatementUtils.setTimestampOrNull(index++, insertRowsStatement, aktionBisDatumConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, lagerbestandConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, bestellmenge1Conv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, bestellmenge2Conv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, bestellmenge3Conv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, statusConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, verpackungseinheitConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, kennzeichenTopsellerConv ? 1 : 0);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, kennzeichenNeuheitConv ? 1 : 0);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, kennzeichenSondernangebotConv ? 1 : 0);
						PreparedStatementUtils.setBigDecimalOrNull(index++, insertRowsStatement, uvpConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, umverpackungConv);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, stuecklisteJaNeinConv ? 1 : 0);
						PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, farbartikelJaNeinConv ? 1 : 0);
					}
					// On MySQL nothing is bound or batched for the converted-row statement; only
					// the Serien and Stücklistennummern batches grow per row.
					if (!this.getApplicationPreferences().getDatabaseType().equals("mysql")) {
						insertRowsStatement.addBatch();
					}

					// A null set adds no rows. A set with two Serien adds two (artikelnummer,
					// serie) rows to the batch.
					if (serienConv != null) {
						for (String serie : serienConv) {
							index = 1;
							insertSerienStatement.setString(index++, artikelnummer);
							insertSerienStatement.setString(index++, serie);
							insertSerienStatement.addBatch();
							// The second label update replaces the first one at once, so only the
							// artikelnummer text stays visible.
							if (DataImportWindow.statusMessageLabel != null)
								DataImportWindow.statusMessageLabel.setText("Artikel-Daten: Konventire Serien Zeile " + currentLine);
							if (DataImportWindow.statusMessageLabel != null)
								DataImportWindow.statusMessageLabel.setText(
										"Artikel-Daten: Konvertiere Serien Zeile mit Artikelnummer: " + artikelnummer);
						}
					}

					if (stuecklistennummernConv != null) {
						// Each Integer in the set is unboxed into stuecklistennummer and written
						// with the row id and artikelnummer as one three-parameter batch entry.
						for (int stuecklistennummer : stuecklistennummernConv) {
							index = 1;
							insertStuecklistennummernStatement.setInt(index++, id);
							insertStuecklistennummernStatement.setString(index++, artikelnummer);
							insertStuecklistennummernStatement.setInt(index++, stuecklistennummer);
							insertStuecklistennummernStatement.addBatch();
							if (DataImportWindow.statusMessageLabel != null)
								DataImportWindow.statusMessageLabel.setText("Artikel-Daten: Konventire Stücklisten Zeile " + currentLine);
							if (DataImportWindow.statusMessageLabel != null)
								DataImportWindow.statusMessageLabel.setText(
										"Artikel-Daten: Konvertiere Stücklistennummer Zeile mit Artikelnummer: " + artikelnummer);
						}
					}
				}
				// On MySQL the statement runs once as a plain update with no bound parameters; on
				// other databases the per-row batch collected above is executed.
				if (this.getApplicationPreferences().getDatabaseType().equals("mysql")) {
					insertRowsStatement.executeUpdate();
				}else {
					insertRowsStatement.executeBatch();
				}
			}
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Artikel-Daten: Konvertiere Zeilen");
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Artikel-Daten: Konvertiere Serien...");
			// The Serien and Stücklistennummern batches run only after the converted rows have
			// been written and the result set has been closed.
			insertSerienStatement.executeBatch();
			if (DataImportWindow.statusMessageLabel != null)
				DataImportWindow.statusMessageLabel.setText("Artikel-Daten: Konvertiere Stücklistennummer...");
			insertStuecklistennummernStatement.executeBatch();

		} catch (Throwable ex) {
			// Catching Throwable turns SQL errors, a missing driver class and runtime exceptions
			// alike into OperationFailedException for onImport.
			throw new OperationFailedException("ArticleFileImporter.convertValues() failed", ex);
		} finally {
			// Closes the MySQL side connection on success and on failure; on other databases it is
			// still null here.
			closeQuietly(connSpeed);
		}
	}

	/**
	 * Opens its own connection and runs only the drop statement, so it does not depend on which
	 * earlier stage succeeded.
	 */
	@Override
	protected void onCleanup() {
		// A failure to obtain the connection is an SQLException as well and is caught by the same
		// handler, so this method never throws a checked exception.
		try (Connection conn = this.getDataSource().getConnection()) {
			PreparedStatement ps = conn.prepareStatement(
					this.getSqlProvider().getSql(SQL_DROP_TEMPORARY_TABLE));
			ps.execute();
		} catch (SQLException ex) {
			// errors while dropping the temporary table are ignored
		}
	}
}
