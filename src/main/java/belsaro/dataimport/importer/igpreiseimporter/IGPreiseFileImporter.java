/*
 * Imports IG price files in stages through a staging table. onLoad creates the table and stores
 * every non-blank line's five fields as raw strings together with a line counter. onValidate runs
 * the five column constraints against that table. onImport removes malformed rows according to the
 * policy, converts the raw price to BigDecimal through a batched select and insert, and then runs
 * the import statement. The table must exist while validation and import run, and onCleanup drops
 * it afterwards.
 */
package belsaro.dataimport.importer.igpreiseimporter;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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

/**
 * This class imports IG price files.
 */

public class IGPreiseFileImporter extends AbstractCsvImporter {

	/**
	 * Declares the five fields in their order in the file, which is also the order getRawValues
	 * reads them. RawKeys.values().length (5) is the minimum field count that parseLine pads split
	 * lines to.
	 */
	private static enum RawKeys {
		ARTIKELNUMMER, VERKAUFSART, VERKAUFSCODE, PREIS, ZEILENRABATT_ZULASSEN
	}

	/**
	 * Field widths in characters for fixed-length mode, in RawKeys order. A full line is
	 * 15+20+20+8+4 = 67 characters.
	 */
	private int[] LINE_PROFILE = new int[] { 15, 20, 20, 8, 4 };

	/**
	 * These are lookup keys that SQLProvider resolves to SQL text, not SQL itself.
	 */
	private static final String SQL_CREATE_TEMPORARY_TABLE = "dataimport/igpreiseimporter/create_temporary_import_table";
	private static final String SQL_DROP_TEMPORARY_TABLE = "dataimport/igpreiseimporter/drop_temporary_import_table";
	private static final String SQL_INSERT_RAW_VALUES = "dataimport/igpreiseimporter/insert_raw_values";
	private static final String SQL_IMPORT = "dataimport/igpreiseimporter/import";
	private static final String SQL_SELECT_ROWS_TO_CONVERT = "dataimport/igpreiseimporter/select_rows_to_convert";
	private static final String SQL_INSERT_CONVERTED_VALUES = "dataimport/igpreiseimporter/insert_converted_values";

	@Inject
	public IGPreiseFileImporter(DataSource dataSource,
			SQLProvider sqlProvider,
			ApplicationPreferences applicationPreferences, File file) {

		// validateConstraints in onValidate checks each of these constraints against the staging
		// table's raw columns.
		super(dataSource, sqlProvider, applicationPreferences, file,
				new ImportValidationConstraint[] {
						new VerkaufsartConstraint(),
						new ArtikelnummerConstraint(),
						new VerkaufscodeConstraint(),
						new ZeilenrabattConstraint(),
						new PreisConstraint() });
	}

	@Override
	protected void onLoad() throws OperationFailedException {
		try (Connection conn = getConnection()) {
			try (BufferedReader br = getBufferedReaderOfSourceFile()) {

				// The staging table is created before any row is inserted, so the insert statement
				// prepared below has a target.
				try (PreparedStatement createStatement = conn.prepareStatement(
						getSqlProvider().getSql(SQL_CREATE_TEMPORARY_TABLE))) {
					createStatement.execute();
				}

				String strLine = null;
				// Counts every line read after the optional header, blank ones included. A skipped
				// blank line still advances the number, so each stored row keeps its position in
				// the file.
				int currentLine = 0;

				// check if the first line of the document is just the semantic
				// header,
				// therefore
				// we want to ignore it
				consumeFirstLineIfRequired(br);

				// A single map is reused for every line: getRawValues clears and refills it
				// instead of allocating a new one.
				Map<RawKeys, String> map = new HashMap<>(15);
				int index;

				try (PreparedStatement ps = conn.prepareStatement(getSqlProvider()
						.getSql(SQL_INSERT_RAW_VALUES))) {

				// All rows go into one batch, which is sent once after the last line has been
				// read.
				while ((strLine = br.readLine()) != null) {
					currentLine++;
					if (strLine.trim().length() == 0)
						continue;

					map = getRawValues(strLine, map);

					index = 1;
					ps.setString(index++, map.get(RawKeys.ARTIKELNUMMER));
					ps.setString(index++, map.get(RawKeys.VERKAUFSART));
					ps.setString(index++, map.get(RawKeys.VERKAUFSCODE));
					ps.setString(index++, map.get(RawKeys.PREIS));
					ps.setString(index++, map.get(RawKeys.ZEILENRABATT_ZULASSEN));
					// The sixth parameter stores the line counter with the row, so later stages
					// can refer back to the line in the source file.
					ps.setInt(index++, currentLine);
					ps.addBatch();
				}

				ps.executeBatch();
				}

			}
		} catch (SQLException | IOException e) {
			throw new OperationFailedException(e);
		}
	}

	/**
	 * Clears and reuses the given map, or creates one when it is null. It fills the map with the
	 * first five parsed values, trimmed, in RawKeys order, and ignores any further fields.
	 */
	private Map<RawKeys, String> getRawValues(String line,
			Map<RawKeys, String> recycledMap) {
		Map<RawKeys, String> map;
		if (recycledMap != null) {
			map = recycledMap;
			map.clear();
		} else {
			map = new HashMap<>();
		}

		String[] values = parseLine(line);

		int index = 0;
		map.put(RawKeys.ARTIKELNUMMER, trimmed(values[index++]));
		map.put(RawKeys.VERKAUFSART, trimmed(values[index++]));
		map.put(RawKeys.VERKAUFSCODE, trimmed(values[index++]));
		map.put(RawKeys.PREIS, trimmed(values[index++]));
		map.put(RawKeys.ZEILENRABATT_ZULASSEN, trimmed(values[index++]));

		return map;
	}

	/**
	 * Parses a line into its field values.
	 */
	private String[] parseLine(String strLine) {
		String[] values;
		// The preferences decide between fixed-width columns and delimiter splitting.
		if (getApplicationPreferences().getImportUsingFixedFieldLength()) {
			values = splitLineByFixedFieldLength(strLine, LINE_PROFILE);
		} else {
			// String.split treats the delimiter as a regular expression and drops trailing empty
			// fields. For example, "A;B;C;;" split on ";" gives only 3 elements, which is why the
			// padding below is needed.
			values = strLine.split(getApplicationPreferences()
					.getImportDelimeter());

			// this prevents an ArrayIndexOutOfBoundsException when trying to
			// read an invalid row or cell
			if (values.length < RawKeys.values().length) {
				values = createStringArrayWithSize(values,
						RawKeys.values().length);
			}
		}
		return values;
	}

	@Override
	protected List<ImportMessage> onValidate() throws OperationFailedException {
		// Reports progress before the constraint checks run.
		notifyProgressListeners(Importer.ImportStage.VALIDATING,
				"Überprüfe Preisdaten…");

		try {
			return validateConstraints();
		}

		catch (SQLException e) {
			// SQL errors from the constraint checks are wrapped so callers only have to handle
			// OperationFailedException.
			throw new OperationFailedException(
					"Validating price import data failed", e);
		}
	}

	@Override
	protected void onImport(AbstractImporter.ImportPolicy policy)
			throws OperationFailedException {

		try (Connection conn = getDataSource().getConnection()) {

			// Malformed rows are removed according to the policy before conversion, so only the
			// remaining rows are converted and imported.
			removeMalformedRows(conn, getSqlProvider(), policy);

			notifyProgressListeners(Importer.ImportStage.IMPORTING,
					"Konvertiere Preisdaten (IG)…");
			// Conversion runs before the import statement, so the converted rows are present when
			// it executes.
			convertValues(conn);

			notifyProgressListeners(Importer.ImportStage.IMPORTING,
					"Importiere Artikeldaten in Datenbank…");
			try (PreparedStatement importStatement = conn
					.prepareStatement(getSqlProvider().getSql(SQL_IMPORT))) {
				importStatement.executeUpdate();
			}

		} catch (SQLException | OperationFailedException e) {
			// Any SQL or operation failure sends an error mail and is then rethrown wrapped. A
			// failure inside convertValues therefore sends two mails, one there and one here.
			MailSender
					.sendErrorMail("Fehler beim Importieren von IGPreisdaten "
							+ e.toString());
			throw new OperationFailedException(
					"Fehler beim Importieren von IGPreisdaten", e);
		}
	}

	private void convertValues(Connection conn)
			throws OperationFailedException {
		
		// The result set is opened inside the same try, so it is closed together with both
		// statements.
		try (PreparedStatement selectRowsStatement = conn
					.prepareStatement(getSqlProvider().getSql(SQL_SELECT_ROWS_TO_CONVERT));
				PreparedStatement insertRowsStatement = conn
					.prepareStatement(getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES));
				ResultSet rs = selectRowsStatement.executeQuery()) {

			String artikelnummerRaw, verkaufsartRaw, verkaufscodeRaw, preisRaw;
			BigDecimal preisConv;

			while (rs.next()) {
				artikelnummerRaw = rs.getString("artikelnummer_raw");
				verkaufsartRaw = rs.getString("verkaufsart_raw");
				verkaufscodeRaw = rs.getString("verkaufscode_raw");
				preisRaw = rs.getString("preis_raw");
				
				// The raw price string is converted by the base class helper; the converted value
				// is what gets stored.
				preisConv = convertBigDecimalAccordingToSpec(preisRaw, null);
				
				// Parameters are bound as price first, then article number, sales type and sales
				// code. This order must match the placeholders in the insert_converted_values SQL.
				insertRowsStatement.setBigDecimal(1, preisConv);
				insertRowsStatement.setString(2, artikelnummerRaw);
				insertRowsStatement.setString(3, verkaufsartRaw);
				insertRowsStatement.setString(4, verkaufscodeRaw);
				
				insertRowsStatement.addBatch();
			}

			// All converted rows are written in one batch after the result set has been read
			// completely.
			insertRowsStatement.executeBatch();

		} catch (Throwable t) {
			// Catching Throwable means that runtime errors as well as SQL errors are mailed and
			// wrapped.
			MailSender.sendErrorMail("IGPreiseImporter.convertValues() failed"
					+ t.toString());
			throw new OperationFailedException(
					"IGPreiseImporter.convertValues() failed", t);
		}
	}

	@Override
	protected void onCleanup() {
		// Opens its own connection, so the drop runs whether or not the earlier stages succeeded.
		try (Connection conn = getConnection()) {
			try (PreparedStatement dropStatement = conn.prepareStatement(
					getSqlProvider().getSql(SQL_DROP_TEMPORARY_TABLE))) {
				dropStatement.execute();
			}
		} catch (SQLException e) {
			// failures while dropping the temporary table are ignored
		}
	}

}
