/*
 * Loads a price file into a temporary database table, checks it against a set of constraints and
 * then copies converted rows into the price data. onLoad creates the temporary table and batches
 * one raw row per non-blank line, holding the twelve trimmed fields, the line's semicolon count,
 * one shared timestamp and the line number. onValidate runs the constraint checks against that
 * table. onImport removes rows according to the import policy, converts the raw text to numbers,
 * and runs the final import statement. onCleanup drops the table. All of these steps share the
 * temporary table, so onLoad must have filled it before onValidate or onImport read from it.
 * Progress is reported both to the progress listeners and to a static status label in the import
 * window.
 */
package belsaro.dataimport.importer.pricefileimporter;

import com.google.common.primitives.Ints;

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

import javax.inject.Inject;
import javax.sql.DataSource;

import belsaro.ApplicationPreferences;
import belsaro.database.DatabaseModule;
import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractCsvImporter;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.Importer;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.PreparedStatementUtils;

import view.DataImportWindow;

/**
 * Data source, SQL provider, preferences, source file, progress notification and the line-counting
 * and header-skipping helpers used in onLoad are all inherited rather than defined here.
 */
public class PriceFileImporter extends AbstractCsvImporter {

    /**
     * These are keys passed to the SQL provider, not SQL text; the temporary table they act on is
     * created in onLoad and dropped in onCleanup.
     */
    private static final String SQL_DROP_IMPORT_TABLE = "dataimport/pricefileimporter/drop_temporary_import_table_if_exists";
    private static final String SQL_CREATE_IMPORT_TABLE = "dataimport/pricefileimporter/create_temporary_import_table";

    private static final String SQL_INSERT_RAW_VALUES = "dataimport/pricefileimporter/insert_raw_values_into_temporary_table";
    private static final String SQL_SELECT_VALUES_TO_CONVERT = "dataimport/pricefileimporter/convert_values_select";
    private static final String SQL_INSERT_CONVERTED_VALUES = "dataimport/pricefileimporter/insert_converted_values";
    private static final String SQL_IMPORT = "dataimport/pricefileimporter/import.sql";



    /**
     * Keys of the per-line value map; getRawValues fills every key except ZUSATZ, and onLoad binds
     * ANZAHLSEMI through PREIS4_ABMENGE in declaration order as the first thirteen insert
     * parameters.
     */
    protected enum RawKeys {
        ANZAHLSEMI,

        PREISLISTENKENNZEICHEN,
        ARTIKELNUMMER,

        KUNDENNUMMER,
        PREISGRUPPE,
        WAEHRUNGSKENNZEICHEN,

        PREIS1,
        PREIS2,
        PREIS3,
        PREIS4,

        PREIS2_ABMENGE,
        PREIS3_ABMENGE,
        PREIS4_ABMENGE,
        ZUSATZ,
    }

    /**
     * The validation checks for the loaded temporary table, handed to the superclass constructor
     * together with the data source and source file.
     */
    private static final ImportValidationConstraint[] CONSTRAINTS = new ImportValidationConstraint[] {
            new SemikolonConstraint(),
            new Preis1SetConstraint(),
            new UniqueFieldsConstraint(),
            new AbMengeFormatConstraint(),
            new PreisFormatConstraint(),
    };

    /**
     * Create importer instance.
     *
     * @param dataSource The database this importer uses.
     * @param sqlProvider Provider of the SQL statements used by this importer.
     * @param file A {@code File} object representing the source file for this importer
     * @param applicationPreferences The application preferences object.
     */
    @Inject
    public PriceFileImporter(DataSource dataSource, SQLProvider sqlProvider, ApplicationPreferences applicationPreferences, File file) {
        super(dataSource, sqlProvider, applicationPreferences, file, CONSTRAINTS);
    }

    /**
     * Reads the source file once and queues one insert per non-blank line, executing the batch
     * only after the last line, so a read failure midway leaves no raw rows from this run in the
     * table.
     */
    @Override
    protected void onLoad() throws OperationFailedException {
        // Declared outside the try-with-resources because it is opened only on the mysql path; it
        // stays null otherwise, and the finally block closes it.
        Connection connSpeed = null;
        try (
                Connection conn = getDataSource().getConnection();
                BufferedReader br = getBufferedReaderOfSourceFile();
        ) {
            // Notify progress listeners about what we're doing right now.
            notifyProgressListeners(Importer.ImportStage.LOADING, "Lese Datei…");

            // Create the temporary import table.
            try (PreparedStatement createStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_CREATE_IMPORT_TABLE))) {
                createStatement.execute();
            }

            // Count the lines in the file
            int currentLine = 0;
            // Counted over the whole file before reading, so a header line is included here and
            // subtracted below; the total only feeds the progress messages.
            int totalLines = countLinesInFile(getFile());

            // Check if we need to consume the first line from the read buffer
            if (consumeFirstLineIfRequired(br)) {
                totalLines--;
            }

            // One timestamp for the whole run, stored as epoch milliseconds in every row of this
            // load.
            Date importTimestamp = new Date();

            // Reusable map objects for performance
            Map<RawKeys, String> map = new HashMap<RawKeys, String>(15);
            // Reused across lines with setLength(0); the map is reused the same way, since
            // getRawValues clears and refills it, and each value is bound to the statement before
            // the next line is read.
            StringBuilder statusBuilder = new StringBuilder(256);

            String line;


            PreparedStatement ps;
            // For mysql the raw inserts go through a separate DriverManager connection built from
            // the DatabaseModule settings with rewriteBatchedStatements=true, which lets the
            // driver send the batch as multi-row inserts; other databases use the data source
            // connection.
            if (getApplicationPreferences().getDatabaseType().equals("mysql")) {
                Class.forName("com.mysql.jdbc.Driver");
                connSpeed = DriverManager.getConnection("jdbc:mysql://" + DatabaseModule._sMySQLServer
                        + ":" + DatabaseModule._sMySQLPort + "/" + DatabaseModule._sMySQLDBName + "?useUnicode=true&allowMultiQueries=true&rewriteBatchedStatements=true", DatabaseModule._sMySQLUser,
                        DatabaseModule._sMySQLPW);

                ps = connSpeed.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
            } else {
                ps = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
            }


            // currentLine is incremented before the blank-line check, so skipped lines still count
            // and stored line numbers keep matching positions in the file after the header.
            while ((line = br.readLine()) != null) {
                currentLine++;
                // lauf is the 1-based parameter index: the thirteen raw strings take 1 to 13, the
                // timestamp 14 and the line number 15, so the insert statement's parameter order
                // must match this sequence.
                int lauf = 1;

                // Whitespace-only lines produce no row and no progress message.
                if (line.trim().length() == 0) {
                    continue;
                }

                // Update progress listeners
                statusBuilder.setLength(0); // Reset StringBuilder for re-used
                statusBuilder
                        .append("Lade Preis aus Zeile ")
                        .append(currentLine)
                        .append(" von ")
                        .append(totalLines)
                        .append("…");
                notifyProgressListeners(Importer.ImportStage.LOADING, statusBuilder.toString(), currentLine, totalLines);
                DataImportWindow.statusMessageLabel.setText("Preis-Daten: lade Zeile " + currentLine);

                // Extract raw values
                map = getRawValues(line, map);


                // Write row to temporary import table
                ps.setString(lauf, map.get(RawKeys.ANZAHLSEMI));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREISLISTENKENNZEICHEN));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.ARTIKELNUMMER));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.KUNDENNUMMER));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREISGRUPPE));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.WAEHRUNGSKENNZEICHEN));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREIS1));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREIS2));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREIS3));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREIS4));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREIS2_ABMENGE));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREIS3_ABMENGE));
                lauf++;

                ps.setString(lauf, map.get(RawKeys.PREIS4_ABMENGE));
                lauf++;

                ps.setLong(lauf, importTimestamp.getTime());
                lauf++;

                ps.setInt(lauf, currentLine);

                // Rows are only queued here; nothing is sent to the database until executeBatch
                // after the loop.
                ps.addBatch();


            }
            // Update progress listeners
            notifyProgressListeners(Importer.ImportStage.LOADING, "Verarbeite geladene Preisdaten…");
            DataImportWindow.statusMessageLabel.setText("Preis-Daten: importiere geladene Preisdaten Zeilen in Roh-Tabelle");
            ps.executeBatch();

        } catch (SQLException e) {
            // Each failure kind is shown in the status label where possible and rethrown wrapped
            // in OperationFailedException; ClassNotFoundException can only arise on the mysql
            // path.
            DataImportWindow.statusMessageLabel.setText("Preis-Daten: Fehler beim Import: " + e.toString());
            throw new OperationFailedException("Preis-Daten: Can't Preis temporary table to import price data", e);
        } catch (IOException e) {
            DataImportWindow.statusMessageLabel.setText("Preis-Daten: Fehler beim lesen der Preisdatei: " + e.toString());
            throw new OperationFailedException("Preis-Daten: Can't read file Preis data import file", e);
        } catch (ClassNotFoundException e) {
            // a missing MySQL driver stops the load
            throw new OperationFailedException("Preis-Daten: MySQL driver not found", e);
        } finally {
            closeQuietly(connSpeed);
        }
    }

    /**
     * Splits one line into the twelve price fields and stores them trimmed under RawKeys, together
     * with the line's semicolon count. If a map is passed it is cleared and refilled; null
     * allocates a new one. Either way the map returned is the one that was filled.
     */
    protected Map<RawKeys,String> getRawValues(String line, Map<RawKeys,String> map){

        // Split line
        String[] values;
        if (getApplicationPreferences().getImportUsingFixedFieldLength()) {
            values = splitPriceLineByFixedFieldLength(line);
        } else {
            // The configured delimiter is treated as a regular expression, and String.split drops
            // trailing empty fields, so a line ending in empty columns can give fewer than twelve
            // values; for example 'A;4711' gives two.
            values = line.split(getApplicationPreferences().getImportDelimeter());
            // Pad missing trailing fields
            if (values.length < 12) {
                // Passed to createStringArrayWithSize with size 12 so that indices 0 to 11 can be
                // read below; fields past the twelfth are never read.
                values = createStringArrayWithSize(values, 12);
            }
        }

        // Reuse map if supplied - improves performance when processing big files
        Map<RawKeys, String> result;
        if (map == null) {
            result = new HashMap<RawKeys,String>(15);
        } else {
            result = map;
            result.clear();
        }

        // Counts semicolons in the raw line whether the delimiter or the fixed-width mode is
        // configured, and stores the count as text.
        result.put(RawKeys.ANZAHLSEMI, String.valueOf(countSemi(line)));

        result.put(RawKeys.PREISLISTENKENNZEICHEN, trimmed(values[0]));
        result.put(RawKeys.ARTIKELNUMMER, trimmed(values[1]));

        result.put(RawKeys.KUNDENNUMMER, trimmed(values[2]));
        result.put(RawKeys.PREISGRUPPE, trimmed(values[3]));
        result.put(RawKeys.WAEHRUNGSKENNZEICHEN, trimmed(values[4]));

        result.put(RawKeys.PREIS1, trimmed(values[5]));
        result.put(RawKeys.PREIS2, trimmed(values[6]));
        result.put(RawKeys.PREIS3, trimmed(values[7]));
        result.put(RawKeys.PREIS4, trimmed(values[8]));

        result.put(RawKeys.PREIS2_ABMENGE, trimmed(values[9]));
        result.put(RawKeys.PREIS3_ABMENGE, trimmed(values[10]));
        result.put(RawKeys.PREIS4_ABMENGE, trimmed(values[11]));

        return result;
    }

    /**
     * Counts ';' by searching from just past each previous match; for example 'A;1;;2' gives 3,
     * and a line without semicolons gives 0.
     */
    private int countSemi(String strLine)
    {
        int i = 0;
        int pos = -1;
        while ((pos = strLine.indexOf(';', pos+1)) != -1)
            i++;
        return i;
    }

    /**
     * The field widths sum to 116, and each field is followed by one separator character, so the
     * twelfth field ends at index 127. Shorter lines are padded with spaces to 127 first so
     * substring never runs past the end, and text after index 127 is ignored.
     */
    private String[] splitPriceLineByFixedFieldLength(String strLine) {

        // Make sure there are at least 127 characters, otherwise the String.substring() operation will fail.

        while (strLine.length() < 127) {
            strLine = strLine.concat(" ");
        }

        // Calculate substring positions

        int[] field_sizes = {
                5, 36, 20,
                2,3,
                8,8,8,8,
                6,6,6};


        // Loop through field sizes array and add substring results accordingly
        String[] fields = new String[field_sizes.length];
        // head advances by the field width plus one separator: the first field covers 0 to 4, the
        // second starts at 6, and the last covers 121 to 126. Each field is trimmed.
        int head = 0;
        for (int field = 0; field < field_sizes.length; field++) {
            int field_length = field_sizes[field];
            fields[field] = strLine.substring(head, head + field_length).trim();
            head += 1 + field_length;
        }

        return fields;
    }

    /**
     * Runs the checks through the inherited validateConstraints and returns their messages; an SQL
     * error is shown in the status label and rethrown wrapped.
     */
    @Override
    public List<ImportMessage> onValidate() throws OperationFailedException {
        // Update progress listeners
        notifyProgressListeners(Importer.ImportStage.VALIDATING, "Überprüfe Preisdaten…");
        DataImportWindow.statusMessageLabel.setText("Überprüfe Preisdaten…");

        // Run constraint checks
        try {
            return validateConstraints();
        } catch (SQLException e) {
            DataImportWindow.statusMessageLabel.setText("Preis-Daten: Fehler bei der Überprüfung der Preisdaten: " + e.toString());
            throw new OperationFailedException("Validating price import data failed", e);
        }
    }

    /**
     * Works on the temporary table filled by onLoad: it removes rows according to the policy,
     * converts raw text into numeric values, then runs the import statement, each step reading
     * what the previous one left.
     */
    @Override
    protected void onImport(AbstractImporter.ImportPolicy policy) throws OperationFailedException {
        try (
                Connection conn = getDataSource().getConnection();
        ) {
            removeMalformedRows(conn, getSqlProvider(), policy);

            // Convert raw values into machine readable format
            notifyProgressListeners(Importer.ImportStage.IMPORTING, "Konvertiere Preisdaten…");
            DataImportWindow.statusMessageLabel.setText("Konvertiere Preisdaten…");
            convertValues(conn);

            // Complete import process, insert prices into DB
            notifyProgressListeners(Importer.ImportStage.IMPORTING, "Importiere Preisdaten in Datenbank…");
            try (PreparedStatement importStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_IMPORT))) {
                // The affected-row count is reported only in the status label.
                int affectedRows = importStatement.executeUpdate();
                DataImportWindow.statusMessageLabel.setText("Preisimport: " + affectedRows + " Objekte in die Datenbank importiert");
            } catch (SQLException insertException) {
                // OperationFailedException is not an SQLException, so this rethrow passes through
                // the outer catch unchanged.
                DataImportWindow.statusMessageLabel.setText("Preisdatenimport fehlgeschlagen (Fehler beim Kopieren in die Datenbank)" + insertException.toString());
                throw new OperationFailedException("Preisdatenimport fehlgeschlagen (Fehler beim Kopieren in die Datenbank)", insertException);
            }
        } catch (SQLException e) {
            // Looks like something went wrong at the SQL level (connection, syntax error, …)
            DataImportWindow.statusMessageLabel.setText("Fehler beim Importieren von Preisdaten " + e.toString());
            throw new OperationFailedException("Fehler beim Importieren von Preisdaten", e);
        }

    }

    /**
     * This method will select all raw values from the temporary import table and convert and write them back into it. This step is performed to
     * keep this Importer class fairly simple and the performance high while building the amount of SQL queries needed as low as possible.
     *
     * @param conn Connection to the Database.
     * @throws OperationFailedException
     */
    private void convertValues(Connection conn) throws OperationFailedException {
        // The select runs at once as a try resource, even on the mysql path, where its rows are
        // not read.
        try {
            String SELECT_SQL = getSqlProvider().getSql(SQL_SELECT_VALUES_TO_CONVERT);
            String INSERT_SQL = getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES);
            try (PreparedStatement insertPs = conn.prepareStatement(INSERT_SQL);
                 PreparedStatement selectPs = conn.prepareStatement(SELECT_SQL);
                 ResultSet resultSet = selectPs.executeQuery()) {


            // On mysql the conversion statement runs once as a single update, with no parameters
            // bound from Java. Other databases convert row by row here and queue one update per
            // raw row.
            if (getApplicationPreferences().getDatabaseType().equals("mysql")) {
                insertPs.executeUpdate();
            } else {

                while (resultSet.next()) {
                    int id = resultSet.getInt("id");
                    String preisgruppeRaw = resultSet.getString("preisgruppe_raw");

                    String preis1Raw = resultSet.getString("preis1_raw");
                    String preis2Raw = resultSet.getString("preis2_raw");
                    String preis3Raw = resultSet.getString("preis3_raw");
                    String preis4Raw = resultSet.getString("preis4_raw");

                    String preis2AbMengeRaw = resultSet.getString("preis2_abmenge_raw");
                    String preis3AbMengeRaw = resultSet.getString("preis3_abmenge_raw");
                    String preis4AbMengeRaw = resultSet.getString("preis4_abmenge_raw");

                    // Convert Preisgruppe to int
                    int preisgruppe;
                    try {
                        // Guava's converter returns null for null input, which then fails when
                        // unboxed into int; that and non-numeric text both fall back to 0, so '12'
                        // gives 12 while '' or 'x' gives 0.
                        preisgruppe = Ints.stringConverter().convert(preisgruppeRaw);
                    } catch (NumberFormatException | NullPointerException e) {
                        preisgruppe = 0;
                    }

                    // Convert Preise to BigDecimal
                    BigDecimal preis1 = convertBigDecimalAccordingToSpec(preis1Raw, "0");
                    BigDecimal preis2 = convertBigDecimalAccordingToSpec(preis2Raw, "0");
                    BigDecimal preis3 = convertBigDecimalAccordingToSpec(preis3Raw, "0");
                    BigDecimal preis4 = convertBigDecimalAccordingToSpec(preis4Raw, "0");

                    // Convert AbMenge to Integer (or null)
                    Integer preis2AbMenge = convertAbMenge(preis2AbMengeRaw, 0);
                    Integer preis3AbMenge = convertAbMenge(preis3AbMengeRaw, 0);
                    Integer preis4AbMenge = convertAbMenge(preis4AbMengeRaw, 0);

                    insertPs.setInt(1, preisgruppe);

                    insertPs.setString(2, preis1.toPlainString());
                    PreparedStatementUtils.setBigDecimalOrNull(3, insertPs, preis2);
                    PreparedStatementUtils.setBigDecimalOrNull(4, insertPs, preis3);
                    PreparedStatementUtils.setBigDecimalOrNull(5, insertPs, preis4);

                    PreparedStatementUtils.setIntegerOrNull(6, insertPs, preis2AbMenge);
                    PreparedStatementUtils.setIntegerOrNull(7, insertPs, preis3AbMenge);
                    PreparedStatementUtils.setIntegerOrNull(8, insertPs, preis4AbMenge);

                    // The row id binds the ninth parameter, tying each converted set of values
                    // back to the raw row it was read from.
                    insertPs.setInt(9, id);
                    insertPs.addBatch();

                }
            }
            // Runs on both paths; on the mysql path nothing was added, so the batch is empty.
            insertPs.executeBatch();
            }

        } catch (Throwable e) {
            // Throwable is caught, so any failure, including runtime errors from the conversion
            // helpers, surfaces as OperationFailedException.
            DataImportWindow.statusMessageLabel.setText("Preisdatenimport: Wertekonvertierung fehlgeschlagen " + e.toString());
            throw new OperationFailedException("Preisdatenimport: Wertekonvertierung fehlgeschlagen", e);
        }
    }

    /**
     * Drops the temporary table. An SQL failure is only shown in the status label and is not
     * rethrown.
     */
    @Override
    public void onCleanup() {
        try (Connection conn = getDataSource().getConnection()) {
            try (PreparedStatement dropStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_DROP_IMPORT_TABLE))) {
                dropStatement.execute();
            }
        } catch (SQLException e) {
            DataImportWindow.statusMessageLabel.setText("Could not drop temporary price file importer table " + e.toString());
        }
    }
}
