package belsaro.dataimport.importer.openpositionfileimporter;

import com.google.inject.Inject;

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

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.database.DatabaseModule;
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
 * Importer for the open position data.
 */
public class OpenPositionFileImporter extends AbstractCsvImporter {

    /**
     * SQL code identifier for the SQL template code that is used to create the temporary import table.
     */
    private static final String SQL_CREATE_TEMPORARY_IMPORT_TABLE = "dataimport/openpositionfileimporter/create_temporary_import_table";
    /**
     * SQL code identifier for the SQL template code that is used to insert raw open position data into the temporary table.
     */
    private static final String SQL_INSERT_RAW_VALUES = "dataimport/openpositionfileimporter/insert_raw_values";
    /**
     * SQL code identifier for the SQL template code that is used to import the data into the master data tables.
     */
    private static final String SQL_IMPORT = "dataimport/openpositionfileimporter/import";
    /**
     * SQL code identifier for the SQL template code that is used to remove the temporary import table.
     */
    private static final String SQL_DROP_TEMPORARY_IMPORT_TABLE = "dataimport/openpositionfileimporter/drop_temporary_import_table";
    /**
     * SQL code identifier for the SQL template code that is used to select all raw imported data to be converted.
     */
    private static final String SQL_SELECT_VALUES_TO_CONVERT = "dataimport/openpositionfileimporter/select_values_to_convert";
    /**
     * SQL code identifier for the SQL template code that is used to insert the converted values.
     */
    private static final String SQL_INSERT_CONVERTED_VALUES = "dataimport/openpositionfileimporter/insert_converted_values";

    /**
     * Enumeration of the available raw key values in the row mapper for the open position import.
     *
     * @see AbstractCsvImporter
     * @see #getRawValues(java.lang.String, java.util.Map)
     */
    private enum RawKeys {
        /**
         * ANZAHLSEMI is not a field of the line. countSemi computes it over the whole raw line.
         */
        ANZAHLSEMI,
        KUNDENNUMMER,
        LAUFNUMMER,
        BELEGNUMMER,
        BELEGDATUM,
        URSPRUNGSBETRAG,
        RESTBETRAG,
        FAELLIGKEITSDATUM,

        ZUSATZ1
    }

    /**
     * Widths for fixed-length import, in the order getRawValues reads them: Kundennummer 20,
     * Laufnummer 4, Belegnummer 20, Belegdatum 10, Ursprungsbetrag 10, Restbetrag 10,
     * Fälligkeitsdatum 10, Zusatz1 20. A new field needs a width here at the same position.
     */
    private final static int[] LINE_PROFILE = {20, 4, 20, 10, 10, 10, 10, 20};

    /**
     * Array of constant constraints for the open position importer.
     */
    private static final ImportValidationConstraint[] CONSTRAINTS = {
            new SemikolonConstraint(),
            new LaufnummerNotEmptyConstraint(),
            new IndexDistinctConstraint(),
    };

    /**
     * Creates a new Importer that transfers data from the open position exported file into the SQL database.
     *
     * @param dataSource   SQL database zu dem sich verbunden werden soll
     * @param sqlProvider  SQL-Provider mit den SQL Statements
     * @param prefs        Preferences for import options
     * @param sourceFile   File to import data from
     */
    @Inject
    public OpenPositionFileImporter(final DataSource dataSource,
                                      final SQLProvider sqlProvider,
                                      final ApplicationPreferences prefs,
                                      @NotNull final File sourceFile) {
        super(dataSource, sqlProvider, prefs, sourceFile, CONSTRAINTS);
    }

    /**
     * Transfers raw data from the CSV file into the temporary table {@link #SQL_CREATE_TEMPORARY_IMPORT_TABLE}.
     *
     * @throws OperationFailedException if the source file cannot be read or a database error occurs
     * @see #getConnection()
     * @see #getBufferedReaderOfSourceFile()
     * @see #consumeFirstLineIfRequired(BufferedReader)
     * @see #getRawValues(String, Map)
     */
    @Override
    protected void onLoad() throws OperationFailedException {

        // open connection
        try (Connection conn = getConnection()) {
            Connection connSpeed = null;
            // open reader for source file from disk
            try (BufferedReader br = getBufferedReaderOfSourceFile()) {
                // create temporary table for import
                try (PreparedStatement createStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_CREATE_TEMPORARY_IMPORT_TABLE))) {
                    createStatement.execute();
                }

                // Counting starts after the optional header line. Empty lines still advance it, so
                // the stored number is the position among the lines after the header.
                int currentLine =0;
                // skip header line if required
                consumeFirstLineIfRequired(br);
                String line;
                // One map is reused for every line. getRawValues clears it first, so no value from
                // the previous line carries over.
                Map<RawKeys, String> map = new HashMap<>(15);

                PreparedStatement ps;

                // On MySQL the raw inserts go through a second connection with
                // rewriteBatchedStatements=true, so the driver can send the batch as multi-row
                // inserts. Other databases use conn. The connection details come from the static
                // DatabaseModule fields.
                if (getApplicationPreferences().getDatabaseType().equals("mysql")) {
                    // separate connection with batch rewriting enabled for faster inserts
                    Class.forName("com.mysql.jdbc.Driver");
                    connSpeed = DriverManager.getConnection("jdbc:mysql://"
                            + DatabaseModule._sMySQLServer + ":" + DatabaseModule._sMySQLPort + "/"
                            + DatabaseModule._sMySQLDBName
                            + "?useUnicode=true&allowMultiQueries=true&rewriteBatchedStatements=true",
                            DatabaseModule._sMySQLUser, DatabaseModule._sMySQLPW);
                    ps = connSpeed.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
                } else {
                    ps = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
                }

                // Every non-empty line becomes one batch entry. Nothing is sent until executeBatch
                // after the loop.
                while ((line = br.readLine()) != null) {
                    currentLine++;
                    // ignore empty lines
                    if (line.trim().length() == 0) {
                        // Blank or whitespace-only lines are skipped but were already counted
                        // above.
                        continue;
                    }
                    // read data from the line as defined in the raw values enumerator
                    map = getRawValues(line, map);

                    // execute database scheme for preparedstatement "insert_raw_values"

                    int index = 1;
                    // The order must match the placeholders of insert_raw_values: nine raw
                    // strings, then the line number as the tenth parameter.
                    ps.setString(index++,map.get(RawKeys.ANZAHLSEMI));
                    ps.setString(index++,map.get(RawKeys.KUNDENNUMMER));
                    ps.setString(index++,map.get(RawKeys.LAUFNUMMER));
                    ps.setString(index++,map.get(RawKeys.BELEGNUMMER));
                    ps.setString(index++,map.get(RawKeys.BELEGDATUM));
                    ps.setString(index++,map.get(RawKeys.URSPRUNGSBETRAG));
                    ps.setString(index++,map.get(RawKeys.RESTBETRAG));
                    ps.setString(index++,map.get(RawKeys.FAELLIGKEITSDATUM));
                    ps.setString(index++,map.get(RawKeys.ZUSATZ1));
                    ps.setInt(index++,currentLine);

                    ps.addBatch();
                }


                // affectedRecords.length is the number of batched lines, not a row count reported
                // by the driver.
                int[] affectedRecords = ps.executeBatch();

                ps.close();

                // show number of imported rows
                DataImportWindow.statusMessageLabel.setText(affectedRecords.length + " Offeneposten-Daten in Roh-Tabelle importiert");

            } finally {
                closeQuietly(connSpeed);
            }
        } catch (SQLException | IOException e) {
            // Read and SQL errors are shown and rethrown as OperationFailedException.
            DataImportWindow.statusMessageLabel.setText("Offeneposten-Daten: "+e.toString());
            throw new OperationFailedException("Offeneposten-Daten: Database error: ", e);
        } catch (Throwable t) {
            // Any other Throwable, including ClassNotFoundException from Class.forName, sets the
            // status label and is rethrown, errors as they are and exceptions wrapped.
            DataImportWindow.statusMessageLabel.setText(t.toString());
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new OperationFailedException("Offeneposten-Daten: ", (Exception) t);
        }
    }

    /**
     * Converts the row into a map using the enumeration {@link RawKeys} for identification
     *
     * @param row     the line read from the source file
     * @param recycle hashmap to reuse
     * @return a map of extracted elements
     * @see RawKeys
     * @see #parseOpenPositionImportLine(String)
     */
    private Map<RawKeys, String> getRawValues(final String row, final Map<RawKeys, String> recycle) {

        // prepare return value (allocated in line below)
        final Map<RawKeys, String> map;

        // clear recycle hashmap if possible
        if (recycle != null) {
            map = recycle;
            map.clear();
        }
        // allocate return value
        else {
            map = new HashMap<>();
        }

        // split row, never returns null
        String[] values = parseOpenPositionImportLine(row);

        // read the current row and copy values to associated raw keys index for identification
        int index = 0;
        // Fields are read by position: 0 Kundennummer, 1 Laufnummer, 2 Belegnummer, 3 Belegdatum,
        // 4 Ursprungsbetrag, 5 Restbetrag, 6 Fälligkeitsdatum, 7 Zusatz1. Entries after index 7
        // are ignored.
        String _kundennummer = trimmed(values[index++]);

        String _laufnummer = trimmed(values[index++]);

        String _belegnummer = trimmed(values[index++]);
        String _belegdatum = trimmed(values[index++]);

        String _urspruenglicherbetrag = trimmed(values[index++]);
        String _restbetrag = trimmed(values[index++]);
        String _faelligkeitsdatum = trimmed(values[index++]);


        String _zusatzfeld1 = trimmed(values[index++]);

        // map values for identification in proper SQL code injection step
        map.put(RawKeys.ANZAHLSEMI, String.valueOf(countSemi(row)));

        map.put(RawKeys.KUNDENNUMMER, _kundennummer);

        map.put(RawKeys.LAUFNUMMER, _laufnummer);

        map.put(RawKeys.BELEGNUMMER, _belegnummer);
        map.put(RawKeys.BELEGDATUM, _belegdatum);
        map.put(RawKeys.URSPRUNGSBETRAG, _urspruenglicherbetrag);
        map.put(RawKeys.RESTBETRAG, _restbetrag);
        map.put(RawKeys.FAELLIGKEITSDATUM, _faelligkeitsdatum);

        map.put(RawKeys.ZUSATZ1, _zusatzfeld1);

        // return mapped values
        return map;
    }
/**
 * Counts the semicolons in the given line.
 */

    private int countSemi(String strLine){
        // Counts every ';' whatever the configured delimiter is. Example: "a;b;;c" gives 3.
        int i =0;
        int pos = -1;
        while((pos = strLine.indexOf(';', pos + 1)) != -1)
            i++;
        return  i;
    }



    /**
     * Splits by the fixed widths of LINE_PROFILE or by the configured delimiter.
     */
    private String[] parseOpenPositionImportLine(final String importOpenPositionLine) {
        String[] values;
        if (getApplicationPreferences().getImportUsingFixedFieldLength()) {
            values = splitLineByFixedFieldLength(importOpenPositionLine, LINE_PROFILE);
        } else {
            // String.split treats the delimiter as a regular expression and drops trailing empty
            // strings. Example: "1;2;;;" yields only 2 entries.
            values = importOpenPositionLine.split(getApplicationPreferences().getImportDelimeter());
            // Delimited rows with fewer than eight entries go through createStringArrayWithSize
            // before getRawValues reads indexes 0 to 7.
            if (values.length < 8) {
                values = createStringArrayWithSize(values, 8);
            }
        }
        return values;
    }

    @Override
    protected List<ImportMessage> onValidate() throws OperationFailedException {
        // Progress listeners and the status label both receive the stage text.
        notifyProgressListeners(Importer.ImportStage.VALIDATING, "Überprüfe offene Posten…");
        DataImportWindow.statusMessageLabel.setText("Überprüfe offene Posten…");
        // run constraints validation as defined in the CONSTRAINTS array of this class
        try {
            // An SQLException from the constraint run is mailed, shown and wrapped. Other
            // exceptions pass through unchanged.
            return validateConstraints();
        } catch (SQLException e) {
            MailSender.sendErrorMail("Validating open Position import data failed " + e.toString());
            DataImportWindow.statusMessageLabel.setText("Validating open Position import data failed " + e.toString());
            throw new OperationFailedException("Validating open Position import data failed", e);
        }
    }

    /**
     * Removes malformed rows, converts the raw values and moves them into the permanent table.
     *
     * @param importPolicy how to delete malformed rows
     * @throws OperationFailedException if something wrong happens during the import.
     * @see #removeMalformedRows(Connection conn, SQLProvider sqlProvider, ImportPolicy importPolicy)
     * @see #convertValues(java.sql.Connection)
     */
    @Override
    protected void onImport(AbstractImporter.ImportPolicy importPolicy) throws OperationFailedException {
        // open connection for the entire import operation
        try (Connection conn = getDataSource().getConnection()) {

            // remove malformed rows according to the import policy

            removeMalformedRows(conn, getSqlProvider(), importPolicy);

            // convert the values to the data types of the SQL schema
            notifyProgressListeners(Importer.ImportStage.IMPORTING, "Konvertiere Offene Posten…");
            // Conversion runs only after removeMalformedRows has deleted rejected rows, and the
            // final import only after conversion. All three steps use the one connection opened
            // for this method.
            DataImportWindow.statusMessageLabel.setText("Konvertiere Offene Posten…");
            convertValues(conn);

            // move them into the permanent table
            notifyProgressListeners(Importer.ImportStage.IMPORTING, "Importiere offene Posten in Datenbank…");
            DataImportWindow.statusMessageLabel.setText("Importiere offene Posten in Datenbank…");
            // The import template moves the converted values into the permanent tables.
            try (PreparedStatement importStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_IMPORT))) {
                importStatement.executeUpdate();
            }



        } catch (OperationFailedException | SQLException e) {
            // An OperationFailedException from convertValues is wrapped once more with the import
            // message.
            DataImportWindow.statusMessageLabel.setText("Fehler beim Importieren von offenen Posten "+e.toString());
            throw new OperationFailedException("Fehler beim Importieren von offenen Posten", e);
        }
    }

    /**
     * Converts the raw open position data into typed values.
     *
     * @param conn an open connection
     * @throws OperationFailedException if the translation query fails
     */
    private void convertValues(final Connection conn) throws OperationFailedException {

        // open statement to convert the raw values into proper types
        try (
                // On MySQL this result set is not read, because the insert template converts the
                // values itself in one executeUpdate. Other databases convert row by row in Java.
                PreparedStatement selectStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_SELECT_VALUES_TO_CONVERT));
                ResultSet resultSet = selectStatement.executeQuery();
                PreparedStatement insertStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES))
        ) {


            if (getApplicationPreferences().getDatabaseType().equals("mysql")) {
                // the conversion is done by the SQL statement itself
                insertStatement.executeUpdate();
            } else {


                while (resultSet.next()) {

                    String kundennumerRaw = resultSet.getString("kundennummer_raw");
                    String laufnummerRaw = resultSet.getString("laufnummer_raw");
                    String belegdatumRaw = resultSet.getString("belegdatum_raw");
                    String ursprungsbetragRaw = resultSet.getString("ursprungsbetrag_raw");
                    String restbetragRaw = resultSet.getString("restbetrag_raw");
                    String faelligkeitsdatumRaw = resultSet.getString("faelligkeitsdatum_raw");



                    // -1 is passed as the fallback for Laufnummer, and null for the dates and
                    // amounts. The OrNull helpers below receive those converted values.
                    int laufnummerConv = convertInteger(laufnummerRaw, -1);

                    Date belegdatumConv = convertDate(belegdatumRaw, null);

                    BigDecimal ursprungsbetragConv = convertBigDecimalAccordingToSpec(ursprungsbetragRaw,null);
                    BigDecimal restbetragConv = convertBigDecimalAccordingToSpec(restbetragRaw,null);
                    Date faelligkeitsdatumConv = convertDate(faelligkeitsdatumRaw,null);


                    // rebuild the statement with the converted values
                    int index = 1;
                    // The order must match insert_converted_values: the converted Laufnummer,
                    // Belegdatum, Ursprungsbetrag, Restbetrag and Fälligkeitsdatum, then the raw
                    // Kundennummer and the raw Laufnummer as the last two parameters.
                    insertStatement.setInt(index++, laufnummerConv);

                    PreparedStatementUtils.setDateOrNull(index++, insertStatement, belegdatumConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, ursprungsbetragConv);
                    PreparedStatementUtils.setBigDecimalOrNull(index++, insertStatement, restbetragConv);
                    PreparedStatementUtils.setDateOrNull(index++,insertStatement, faelligkeitsdatumConv);
                    insertStatement.setString(index++ ,kundennumerRaw);
                    insertStatement.setString(index++ ,laufnummerRaw);

                    insertStatement.addBatch();

                }
                // All selected rows are sent as one batch.
                insertStatement.executeBatch();
            }
        } catch (SQLException e) {
            MailSender.sendErrorMail("Fehler beim konventieren der offenen Posten: "+e.toString());
            DataImportWindow.statusMessageLabel.setText("Fehler beim konventieren der offenen Posten: "+e.toString());
            throw new OperationFailedException(e);
        }
    }

    /**
     * Removes the temporary table as defined in {@link #SQL_DROP_TEMPORARY_IMPORT_TABLE}.
     *
     * @see #getConnection()
     * @see #SQL_DROP_TEMPORARY_IMPORT_TABLE
     */
    @Override
    protected void onCleanup() {
        // remove temporary table


        try (Connection conn = getConnection()) {
            // A failed DROP is only mailed and shown, never rethrown, so cleanup cannot raise an
            // exception from here.
            try (PreparedStatement dropStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_DROP_TEMPORARY_IMPORT_TABLE))) {
                dropStatement.execute();
            }
        } catch (SQLException e) {
            MailSender.sendErrorMail("Fehler beim löschen der Temp Tabelle offene Posten: "+e.toString());
            DataImportWindow.statusMessageLabel.setText("Fehler beim löschen der Temp Tabelle offene Posten: "+e.toString());
        }

    }

}
