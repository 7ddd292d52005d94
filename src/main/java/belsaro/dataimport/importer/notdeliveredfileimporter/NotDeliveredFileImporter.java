package belsaro.dataimport.importer.notdeliveredfileimporter;

import java.io.BufferedReader;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import belsaro.ApplicationPreferences;
import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractCsvImporter;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.Importer;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;
import belsaro.utils.PreparedStatementUtils;

/**
 * Loads a fixed-width or delimited backlog file into a temporary table, validates it there,
 * converts the raw text columns and imports them. The temporary table is dropped in onCleanup.
 */
public class NotDeliveredFileImporter extends  AbstractCsvImporter {

	private static final String SQL_CREATE_TEMPORARY_IMPORT_TABLE = "dataimport/notdeliveredfileimporter/create_temporary_import_table";
	private static final String SQL_INSERT_RAW_VALUES = "dataimport/notdeliveredfileimporter/insert_raw_values";
	private static final String SQL_IMPORT = "dataimport/notdeliveredfileimporter/import";
	private static final String SQL_DROP_TEMPORARY_IMPORT_TABLE = "dataimport/notdeliveredfileimporter/drop_temporary_import_table";


	private static final String SQL_SELECT_VALUES_TO_CONVERT = "dataimport/notdeliveredfileimporter/select_values_to_convert";
	private static final String SQL_INSERT_CONVERTED_VALUES= "dataimport/notdeliveredfileimporter/insert_converted_values";

	/**
	 * Widths of the nine always-present fields in fixed-length mode, 129 characters in total.
	 * BELEGART has no width here, so it falls back to "0" in getRawValues.
	 */
	private static final int[] LINE_PROFILE = { 20,4,20,10,15,40,5,5,10 };

	private enum RawKeys {
		KUNDENNUMMER,
		LAUFNUMMER,
		BELEGNUMMER,
		BELEGDATUM,
		ARTIKELNUMMER,
		ARTIKELBEZEICHNUNG1,
		BESTELLMENGE,
		OFFENEMENGE,
		LIEFERTERMIN,
		BELEGART
	}

	/**
	 * Checked against the temporary table in onValidate.
	 */
	private static final ImportValidationConstraint[] CONSTRAINTS = { new LaufnummerNotEmptyConstraint(), new BelegartConstraint() };


	public NotDeliveredFileImporter(DataSource dataSource, SQLProvider sqlProvider, ApplicationPreferences applicationPreferences, File file) {
		super(dataSource,sqlProvider,applicationPreferences,file,CONSTRAINTS);
	}

	@Override
	protected void onLoad() throws OperationFailedException {
		// Both the connection and the reader are closed when loading ends, on failure as well.
		try(Connection conn = getConnection();
				BufferedReader br = getBufferedReaderOfSourceFile()) {

			// Create temporary import table
			try(PreparedStatement createStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_CREATE_TEMPORARY_IMPORT_TABLE))) { createStatement.execute(); }

			// Blank lines still advance this counter, so file_line_number counts them too.
			int currentLine = 0;
			String line;

			// Consume the first line if it should be ignored
			consumeFirstLineIfRequired(br);

			// One map is reused for every line. A capacity of 15 rounds to 16, whose resize
			// threshold of 12 holds all ten keys.
			Map<RawKeys, String> recycledMap = new HashMap<>(15);

			try(PreparedStatement ps = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES))) {

			while ((line = br.readLine()) != null) {
				currentLine++;

				if(line.trim().length() == 0) {
					// Skip empty lines
					continue;
				}

				// Parse raw string values from file
				Map<RawKeys,String> rawValues = getRawValues(line, recycledMap);

				// Parameter order must match the placeholders of SQL_INSERT_RAW_VALUES. The map is
				// overwritten by the next line, so every value is bound here first.
				int index = 1;
				ps.setString(index++,rawValues.get(RawKeys.KUNDENNUMMER));
				ps.setString(index++, rawValues.get(RawKeys.LAUFNUMMER));
				ps.setString(index++, rawValues.get(RawKeys.BELEGNUMMER));
				ps.setString(index++, rawValues.get(RawKeys.BELEGDATUM));
				ps.setString(index++, rawValues.get(RawKeys.ARTIKELNUMMER));
				ps.setString(index++, rawValues.get(RawKeys.ARTIKELBEZEICHNUNG1));
				ps.setString(index++, rawValues.get(RawKeys.BESTELLMENGE));
				ps.setString(index++, rawValues.get(RawKeys.OFFENEMENGE));
				ps.setString(index++, rawValues.get(RawKeys.LIEFERTERMIN));
				ps.setString(index++, rawValues.get(RawKeys.BELEGART));
				ps.setInt(index++,currentLine); // file_line_number

				// Add to batch
				ps.addBatch();
			}

			// And execute batch
			ps.executeBatch();
			}
		} catch (Throwable t) {
			// Any failure, parse errors included, sends an error mail before being rethrown.
			MailSender.sendErrorMail("Fehler beim Import der OPOS: "+t.toString());
			throw new OperationFailedException(t);
		}
	}

	/**
	 * Returns recycledMap itself when one is given, so its contents hold only until the next call.
	 * A null map yields a fresh one.
	 */
	private Map<RawKeys, String> getRawValues(String line, Map<RawKeys, String> recycledMap) {
		// Result value
		Map<RawKeys,String> map = null;

		if(recycledMap != null) {
			map = recycledMap;
			map.clear();
		} else {
			map = new HashMap<>();
		}

		// Parse a line from the file corresponding to one entry
		String[] values = parseNotDeliveredImportLine(line);
		int index = 0;

		String kundennummer = trimmed(values[index++]);
		String laufnummer = trimmed(values[index++]);
		String belegnummer = trimmed(values[index++]);
		String belegdatum = trimmed(values[index++]);
		String artikelnummer = trimmed(values[index++]);
		String artikelbezeichnung1 = trimmed(values[index++]);
		String bestellmenge = trimmed(values[index++]);
		String offeneMenge = trimmed(values[index++]);
		String liefertermin = trimmed(values[index++]);

		// Only nine entries are guaranteed, so the tenth field may be absent.
		String belegart = "";
		// A missing tenth entry throws ArrayIndexOutOfBoundsException. That exception, and any
		// other thrown here, sets BELEGART to "0".
		try {
			// Depending on file content, an additional field may exists for the field 'belegart'
			belegart = trimmed(values[index++]);
		} catch(Exception e) {
			// Skip if no additional field exists
			belegart = "0";
		}

		map.put(RawKeys.KUNDENNUMMER,kundennummer);
		map.put(RawKeys.LAUFNUMMER,laufnummer);
		map.put(RawKeys.BELEGNUMMER,belegnummer);
		map.put(RawKeys.BELEGDATUM, belegdatum);
		map.put(RawKeys.ARTIKELNUMMER, artikelnummer);
		map.put(RawKeys.ARTIKELBEZEICHNUNG1, artikelbezeichnung1);
		map.put(RawKeys.BESTELLMENGE,bestellmenge);
		map.put(RawKeys.OFFENEMENGE,offeneMenge);
		map.put(RawKeys.LIEFERTERMIN,liefertermin);
		map.put(RawKeys.BELEGART,belegart);

		return map;
	}

	/**
	 *
	 * @param line The line read from import file to parse into values for import
	 * @return An array containing all fields values in corresponding order, with a length of at least 9, even if values are {@code null}
	 */
	private String[] parseNotDeliveredImportLine(String line) {
		String[] values;

		// Use application preferences to choose method of parsing
		if(getApplicationPreferences().getImportUsingFixedFieldLength()) {
			// Using fixed field length profile
			values = splitLineByFixedFieldLength(line,LINE_PROFILE);
		} else {
			// Using delimeter

			// Split line by delimeter from the applications preferences
			values =  line.split(getApplicationPreferences().getImportDelimeter());

			// String.split treats the delimiter as a regular expression and drops trailing empty
			// fields. A line with empty last columns therefore comes back shorter and is padded to
			// nine. Padding never adds the tenth field.
			if(values.length < 9) {
				values = createStringArrayWithSize(values, 9);
			}
		}
		return values;
	}


	/**
	 * Runs the constraints passed to the constructor. An SQLException is mailed and then wrapped.
	 */
	@Override
	protected List<ImportMessage> onValidate() throws OperationFailedException {
		// Validate after load
		notifyProgressListeners(Importer.ImportStage.VALIDATING,"Überprüfe Rückstandsdaten…");
		try {
			return validateConstraints();
		} catch (SQLException e) {
			// An sql exception that may occur while validating
			MailSender.sendErrorMail("Validating notdelivered import data failed " + e.toString());
			throw new OperationFailedException("Validating notdelivered import data failed",e);
		}
	}

	@Override
	protected void onImport(AbstractImporter.ImportPolicy policy) throws OperationFailedException {
	// Import from temporary table
		try(Connection conn = getDataSource().getConnection()) {
			// Remove rows that are malformed (globally or which are selected to be ignored by policy)
			removeMalformedRows(conn,getSqlProvider(),policy);

			// Conversion of values
			notifyProgressListeners(Importer.ImportStage.IMPORTING,"Konvertiere Rückstandsdaten…");
			// Comes after removeMalformedRows, so only rows kept by validation and policy are
			// converted.
			convertValues(conn);

			// Import the values into the final database
			notifyProgressListeners(Importer.ImportStage.IMPORTING, "Importiere Rückstandsdaten in Datenbank…");
			// Must run last, since it reads the rows written by convertValues.
			try(PreparedStatement importStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_IMPORT))) { importStatement.executeUpdate(); }
		} catch(OperationFailedException | SQLException e) {
			// This stage sends no error mail, unlike loading and validation.
			throw new OperationFailedException("Fehler beim Importieren von Rückstandsdaten",e);
		}
	}

	/**
	 * Reads the selected rows from the temporary table and writes converted values in one batch.
	 * The second argument of each convert call is its default: 0 for integers and null for dates.
	 * A null date is written as SQL NULL.
	 */
	private void convertValues(Connection conn) throws OperationFailedException {
		// Get already validated but imprecise values to convert
		try(PreparedStatement selectStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_SELECT_VALUES_TO_CONVERT));
				ResultSet resultSet = selectStatement.executeQuery();
				// Statement to insert the converted row
				PreparedStatement insertStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES))) {

			// Value to handle
			String kundennumerRaw;
			String laufnummerRaw;
			String belegdatumRaw;
			String bestellmengeRaw;
			String offeneMengeRaw;
			String lieferterminRaw;
			String belegartRaw;

			// Converted values
			int laufnummerConv;
			Date belegdatumConv;
			int bestellmengeConv;
			int offeneMengeConv;
			Date lieferterminConv;
			int belegartConv;

			while(resultSet.next()) {
				// Handle current row
				kundennumerRaw = resultSet.getString("kundennummer_raw");
				laufnummerRaw = resultSet.getString("laufnummer_raw");
				belegdatumRaw = resultSet.getString("belegdatum_raw");
				bestellmengeRaw = resultSet.getString("bestellmenge_raw");
				offeneMengeRaw = resultSet.getString("offenemenge_raw");
				lieferterminRaw = resultSet.getString("liefertermin_raw");
				belegartRaw = resultSet.getString("belegart_raw");

				// Actual conversion
				laufnummerConv = convertInteger(laufnummerRaw,0);
				belegdatumConv = convertDate(belegdatumRaw,null);
				bestellmengeConv = convertSignedInt(bestellmengeRaw,0);
				offeneMengeConv = convertSignedInt(offeneMengeRaw,0);
				lieferterminConv = convertDate(lieferterminRaw,null);
				belegartConv = convertSignedInt(belegartRaw,0);

				// Order must match SQL_INSERT_CONVERTED_VALUES. The raw kundennummer and
				// laufnummer are bound last, after the converted values.
				int index = 1;
				insertStatement.setInt(index++,laufnummerConv);
				PreparedStatementUtils.setDateOrNull(index++, insertStatement, belegdatumConv);
				insertStatement.setInt(index++,bestellmengeConv);
				insertStatement.setInt(index++,offeneMengeConv);
				PreparedStatementUtils.setDateOrNull(index++, insertStatement, lieferterminConv);
				insertStatement.setInt(index++,belegartConv);
				insertStatement.setString(index++,kundennumerRaw);
				insertStatement.setString(index++,laufnummerRaw);
				insertStatement.addBatch();
			}

			// Execute batch of updates
			insertStatement.executeBatch();
		} catch(SQLException e) {
			throw new OperationFailedException(e);
		}
	}


	/**
	 * Errors are swallowed so cleanup never throws, for example when the table was never created.
	 */
	@Override
	protected void onCleanup() {
		// Drop temporary table with ignore
		try(Connection conn = getConnection()) {
			try(PreparedStatement dropStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_DROP_TEMPORARY_IMPORT_TABLE))) { dropStatement.execute(); }
		} catch (SQLException sqlException) {
			// Ignore errors in cleanup
		}
	}

}
