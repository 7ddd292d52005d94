/*
 * Imports a sales file in stages: onLoad copies each line's raw text into a temporary table,
 * onValidate checks the loaded rows against the import constraints, and onImport deletes malformed
 * rows, converts the remaining text into typed columns and moves them into the result table.
 * onCleanup drops the temporary table. The hooks need to run in the order load, validate, import,
 * cleanup, because each later stage works on the table that onLoad creates. All SQL is fetched by
 * key from the SQLProvider. When the configured database type is mysql, the batch inserts go
 * through a second JDBC connection built from DatabaseModule settings rather than the DataSource.
 */
package belsaro.dataimport.importer.volumeofsalesfileimporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import belsaro.utils.MailSender;
import belsaro.utils.PreparedStatementUtils;

import view.DataImportWindow;

/**
 * Importer for volumeofsales
 */

public class VolumeOfSalesFileImporter extends AbstractCsvImporter {

    /**
     * Keys passed to SQLProvider.getSql, not SQL text; the drop and insert keys are only used
     * inside this class.
     */
    private static final String SQL_DROP_TEMPORARY_TABLE = "dataimport/volumeofsalesfileimporter/drop_temporary_import_table_if_exists";
    private static final String SQL_INSERT_RAW_VALUES = "dataimport/volumeofsalesfileimporter/insert_raw_values_into_temporary_table";
    public static final String SQL_CREATE_TEMPORARY_TABLE1 = "dataimport/volumeofsalesfileimporter/create_temporary_import_table1";
    public static final String SQL_SELECT_ROWS_TO_CONVERT = "dataimport/volumeofsalesfileimporter/select_values_to_convert";
    public static final String SQL_INSERT_CONVERTED_VALUES = "dataimport/volumeofsalesfileimporter/insert_converted_values";
    public static final String SQL_IMPORT = "dataimport/volumeofsalesfileimporter/import.sql";

    /**
     * Field lengths of a line to be imported when fixed field lengths are used.
     */
    public static final int[] LINE_PROFILE = {
        15, 15, 40, 40, 8, 8, 8, 8, 6, 6, 6, 6, 8, 10, 10, 10, 10, 5, 10, 5, 10,
        5, 30, 30, 30, 20, 1, 15, 15, 36, 15, 15, 15, 40, 40, 40, 40, 40, 40, 1, 1, 1, 8, 6, 40, 40, 30, 40, 1, 1,
        20, 20, 50, 15, 15, 20, 50
    };

    /**
     * Keys of the per-line map filled by getRawValues; the count of constants (11) also sets the
     * minimum number of columns a delimited line is padded to.
     */
    private enum RawKeys {

        ANZAHLSEMI,
        ID,
        VERTRETER,
        KUNDENNUMMER,
        PERIODE,
        UMSATZ,
        PRODUKTGRUPPE,
        GEBAECKGRUPPE,
        JAHR,
        MONAT,
        ARTIKELNUMMER
    }

    /**
     * Handed to the superclass constructor, which gives validateConstraints and
     * removeMalformedRows the checks to run against the temporary table.
     */
    private static final ImportValidationConstraint CONSTRAINTS[] = {
          new SemikolonConstraint(),
           new VolumeOfSalesFormatConstraint(),
           new YearConstraint(),
           new MonthConstraint(),
           new PeriodeConstraint()
    };

    /**
     * Creates a volumeofsales file importer
     *
     * @param dataSource Database to use
     * @param sqlProvider Queries to execute
     * @param applicationPreferences Settings to use
     * @param file File to read and import
     */
    public VolumeOfSalesFileImporter(
            DataSource dataSource,
            SQLProvider sqlProvider,
            ApplicationPreferences applicationPreferences,
            File file) {
        super(dataSource, sqlProvider, applicationPreferences, file, CONSTRAINTS);
    }

    /**
     * Reads a volumeofsales import file and write the raw data into the database without
     * further validation or conversion.
     *
     * @throws OperationFailedException if reading the file failed
     */
    @Override
    protected void onLoad() throws OperationFailedException {
        // The DataSource connection is closed by try-with-resources; the optional MySQL connection
        // is closed separately in the finally block below.
        try (Connection conn = getDataSource().getConnection()) {
            // Declared outside the reader block so the finally block can still reach it and close
            // it if reading or inserting fails.
            Connection connSpeed = null;
            try (BufferedReader br = getBufferedReaderOfSourceFile()) {

                notifyProgressListeners(Importer.ImportStage.LOADING, "Lese Datei…");
                // The temporary table must exist before the insert statement is prepared and the
                // batch is run.
                try (PreparedStatement createStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_CREATE_TEMPORARY_TABLE1))) {
                    createStatement.execute();
                }

                int currentLine = 0;
                int totalLines = countLinesInFile(getFile());

                // If the first line must be consumed before reading can commence, totalLines will
                // get modified before the first status update has been sent.
                if (consumeFirstLineIfRequired(br)) {
                    totalLines--;
                }
                String line;
                // A single map is reused for every line; getRawValues overwrites all ten keys it
                // fills on each call, so no value carries over from the previous line.
                Map<RawKeys, String> map = new HashMap<>(15);
                StringBuilder statusBuilder = new StringBuilder(256);

            PreparedStatement ps = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
               // On MySQL the insert is re-prepared on a separate connection whose URL sets
               // rewriteBatchedStatements=true, which lets Connector/J send the batch as multi-row
               // inserts instead of one statement per row.
               if (getApplicationPreferences().getDatabaseType().equals("mysql")) {
                    Class.forName("com.mysql.jdbc.Driver");
                    connSpeed = DriverManager
                            .getConnection("jdbc:mysql://"
                            + DatabaseModule._sMySQLServer + ":"
                            + DatabaseModule._sMySQLPort + "/"
                            + DatabaseModule._sMySQLDBName + "?useUnicode=true&allowMultiQueries=true&rewriteBatchedStatements=true",
                            DatabaseModule._sMySQLUser,
                            DatabaseModule._sMySQLPW);
                    ps =connSpeed.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
               }else{
                    ps = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES));
               }
                while ((line = br.readLine()) != null) {
                    // Counted before the empty-line check, so blank lines still advance the number
                    // and later rows keep their position in the file.
                    currentLine++;
                    int lauf=1;

                    if (line.trim().length() == 0) { // Skip empty lines
                        continue;
                    }

                    statusBuilder.setLength(0);
                    statusBuilder.append("Lade Umsatz aus Zeile ")
                        .append(currentLine)
                        .append(" von ")
                        .append(totalLines)
                        .append("…");

                    notifyProgressListeners(Importer.ImportStage.LOADING, statusBuilder.toString(),
                        currentLine, totalLines);

                    // Parameters are bound by the running index lauf in a fixed order that must
                    // match the placeholders of the insert statement: semicolon count,
                    // representative, customer number, period, sales value, the two group columns,
                    // year, month, article number, then line number.
                    map = getRawValues(line, map);
                    ps.setString(lauf,map.get(RawKeys.ANZAHLSEMI));
                    lauf++;
                    ps.setString(lauf,map.get(RawKeys.VERTRETER));
                    lauf++;
                    ps.setString(lauf,map.get(RawKeys.KUNDENNUMMER));
                    lauf++;
                    ps.setString(lauf,map.get(RawKeys.PERIODE));
                    lauf++;
                    // Turns a decimal comma into a point before storing, e.g. "1234,50" becomes
                    // "1234.50"; a null value is bound unchanged.
                    if (map.get(RawKeys.UMSATZ) != null) {
                        ps.setString(lauf,map.get(RawKeys.UMSATZ).replace(",", "."));
                        lauf++;
                    }else{
                        ps.setString(lauf,map.get(RawKeys.UMSATZ));
                        lauf++;
                    }
                    ps.setString(lauf,map.get(RawKeys.PRODUKTGRUPPE));
                    lauf++;
                    ps.setString(lauf,map.get(RawKeys.GEBAECKGRUPPE));
                    lauf++;
                    ps.setString(lauf,map.get(RawKeys.JAHR));
                    lauf++;
                    ps.setString(lauf,map.get(RawKeys.MONAT));
                    lauf++;
                    ps.setString(lauf,map.get(RawKeys.ARTIKELNUMMER));
                    lauf++;
                    // The 11th parameter is the line number counted above, not a value taken from
                    // the file.
                    ps.setInt(lauf,currentLine);
                    ps.addBatch();
                }
                notifyProgressListeners(Importer.ImportStage.LOADING, "Verarbeite geladene Umsatzdaten…");
                // All rows stay in the batch until the file has been read, so the batch is
                // executed once; for a file with no non-blank lines the batch is empty.
                ps.executeBatch();
            } finally {
                // Closed here because the connection is not managed by try-with-resources.
                if (connSpeed != null) {
                    connSpeed.close();
                }
            }
        } catch (SQLException ex) {
            throw new OperationFailedException("Database error:", ex);
        } catch (IOException ex) {
            // The status label shows the error before it is rethrown, so the window reports read
            // failures even when the caller does not.
            DataImportWindow.statusMessageLabel.setText("Can't read volumeofsales import file " + ex.toString());
            throw new OperationFailedException("Can't read volumeofsales import file", ex);
        } catch (ClassNotFoundException ex) {
            // a missing MySQL driver stops the load
            throw new OperationFailedException("MySQL driver not found", ex);
        }
    }


    /**
     * Fills the map from one line, or a new map if null is passed. Values are taken from positions
     * 0 to 8 of the split line; ANZAHLSEMI is computed from the whole line instead of read from a
     * column.
     */
    private Map<RawKeys, String> getRawValues(String line, Map<RawKeys, String> map) {

        Map<RawKeys, String> m = map;

        if (m == null) {
            m = new HashMap<>();
        }

        String[] values = parseVolumeOfSalesImportLine(line);

        int index = 0;

        // Counts semicolons in the raw line whichever split mode is configured, so a line with too
        // few or too many separators can be spotted later.
        m.put(RawKeys.ANZAHLSEMI, String.valueOf(countSemi(line)));
        m.put(RawKeys.VERTRETER, trimmed(values[index++]));
        m.put(RawKeys.KUNDENNUMMER, trimmed(values[index++]));
        m.put(RawKeys.PERIODE, trimmed(values[index++]));
        m.put(RawKeys.UMSATZ, trimmed(values[index++]));
        m.put(RawKeys.PRODUKTGRUPPE, trimmed(values[index++]));
        m.put(RawKeys.GEBAECKGRUPPE, trimmed(values[index++]));
        m.put(RawKeys.JAHR, trimmed(values[index++]));
        m.put(RawKeys.MONAT, trimmed(values[index++]));
        m.put(RawKeys.ARTIKELNUMMER, trimmed(values[index++]));

        return m;
    }

    /**
     * Counts the semicolons (character code 59) in a line.
     */
    private int countSemi(String strLine) {
        int i = 0;
        int pos = -1;
        // pos starts at -1 so the first search begins at index 0; each hit restarts one character
        // later. Example: "a;b;;c" finds three semicolons.
        while ((pos = strLine.indexOf(';', pos+1)) != -1) {
            i++;
        }

        return i;
    }

    /**
     * Splits a volumeofsales file import line into values.
     * @param strLine The line to parse
     * @return An array containing all values
     */
    private String[] parseVolumeOfSalesImportLine(String strLine) {

        String[] values;

        // In fixed-width mode LINE_PROFILE gives the width of each field; otherwise the line is
        // split on the configured delimiter.
        if (getApplicationPreferences().getImportUsingFixedFieldLength()) {
            values = splitLineByFixedFieldLength(strLine, LINE_PROFILE);
        } else {
            // String.split takes a regular expression and drops trailing empty strings, so "a;b;;"
            // gives only two values.
            values = strLine.split(getApplicationPreferences().getImportDelimeter());

            // Short lines are padded to 11 entries so that reading positions 0 to 8 in
            // getRawValues does not run past the end of the array.
            if (values.length < RawKeys.values().length) { // The last columns are allowed to be omitted so we add them here
                values = createStringArrayWithSize(values, RawKeys.values().length);
            }
        }

        return values;
    }



    /**
     * Checks the imported volumeofsales against the import constraints.
     *
     * @return A list of warnings detected in the imported volumeofsales
     * @throws OperationFailedException If checking failed
     */
    @Override
    protected List<ImportMessage> onValidate() throws OperationFailedException {
        notifyProgressListeners(Importer.ImportStage.VALIDATING, "Überprüfe Umsatzdaten…");
        DataImportWindow.statusMessageLabel.setText("Überprüfe Umsatzdaten…");
        // Any SQLException is reported by mail and on the status label, then wrapped, so a
        // validation failure stops the import.
        try {
            return validateConstraints();

        } catch (SQLException ex) {
            MailSender.sendErrorMail("Validating volumeofsales import data failed "+ ex.toString());
             DataImportWindow.statusMessageLabel.setText("Validating volumeofsales import data failed "+ ex.toString());
            throw new OperationFailedException("Validating volumeofsales import data failed", ex);
        }
    }

    /**
     * Converts all imported data into user friendly types and write them into the result table.
     *
     * @param policy Import policy to apply
     * @throws OperationFailedException If importing the converted values into the result table failed
     */
    @Override
    protected void onImport(AbstractImporter.ImportPolicy policy) throws OperationFailedException {

        try (Connection conn = getDataSource().getConnection()) {

            // Rows rejected by the constraints are deleted according to the policy before
            // conversion, so they never reach the typed table.
            removeMalformedRows(conn, getSqlProvider(), policy);
            notifyProgressListeners(Importer.ImportStage.IMPORTING, "Konvertiere Umsatzdaten…");
            DataImportWindow.statusMessageLabel.setText("Konvertiere Umsatzdaten…");
            convertValues(conn);
            notifyProgressListeners(Importer.ImportStage.IMPORTING, "Importiere Umsatzdaten in Datenbank…");
            DataImportWindow.statusMessageLabel.setText("Importiere Umsatzdaten in Datenbank…");
            // The final import statement runs after convertValues on the same connection.
            try (PreparedStatement importStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_IMPORT))) {
                importStatement.executeUpdate();
            }

        } catch (OperationFailedException | SQLException ex) {
             MailSender.sendErrorMail("Fehler beim Importieren von Umsatzdaten "+ ex.toString());
             DataImportWindow.statusMessageLabel.setText("Fehler beim Importieren von Umsatzdaten "+ ex.toString());
            throw new OperationFailedException("Fehler beim Importieren von Umsatzdaten", ex);
        }
    }

    /**
     * Converts all values from the imported volumeofsales base to the column data type specified in the implementation of this method.
     * @param conn Connection to use
     * @throws OperationFailedException If the conversion failed
     */
    private void convertValues(Connection conn) throws OperationFailedException {
        try {

            // Prepared on both paths but only executed on the non-MySQL path.
            PreparedStatement selectRowsStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_SELECT_ROWS_TO_CONVERT));


            // On MySQL the converted-values statement runs once with no bound parameters on the
            // separate batch-rewriting connection, so no row is read back into Java on this path.
            if (getApplicationPreferences().getDatabaseType().equals("mysql")) {
                    Class.forName("com.mysql.jdbc.Driver");
                    try (Connection connSpeed = DriverManager
                            .getConnection("jdbc:mysql://"
                            + DatabaseModule._sMySQLServer + ":"
                            + DatabaseModule._sMySQLPort + "/"
                            + DatabaseModule._sMySQLDBName + "?useUnicode=true&allowMultiQueries=true&rewriteBatchedStatements=true",
                            DatabaseModule._sMySQLUser,
                            DatabaseModule._sMySQLPW);
                  PreparedStatement insertRowsStatement = connSpeed.prepareStatement(getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES))) {
                              insertRowsStatement.executeUpdate();
                    }
               }else{
                    PreparedStatement insertRowsStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES));

                     try (ResultSet resultSet = selectRowsStatement.executeQuery()) {
                        while (resultSet.next()) {

                                // Each temporary row is read as text, with id as an int, before
                                // the numeric columns are converted.
                                int id = resultSet.getInt("id");
                                String vertreter = resultSet.getString("vertreter");
                                String kundennummer = resultSet.getString("kundennummer");
                                String periode_tmp = resultSet.getString("periode");
                                String umsatz_tmp = resultSet.getString("umsatz");
                                String produktgruppe = resultSet.getString("produktgruppe");
                                String gebaeckgruppe = resultSet.getString("gebaeckgruppe");
                                String jahr_tmp = resultSet.getString("jahr");
                                String monat_tmp = resultSet.getString("monat");
                                String artikelnummer = resultSet.getString("artikelnummer");


                                // Period, year and month go through convertInteger and the sales
                                // value through convertBigDecimalAccordingToSpec, each given a
                                // zero fallback argument; the OrNull setters below then bind
                                // either the value or SQL NULL.
                                Integer periode = convertInteger(periode_tmp,0);
                                Integer jahr = convertInteger(jahr_tmp,0);
                                Integer monat = convertInteger(monat_tmp,0);
                                BigDecimal umsatz = convertBigDecimalAccordingToSpec(umsatz_tmp,"0");


                                // Ten parameters are bound in this order, which must match the
                                // placeholders of the converted-values insert.
                                int index = 1;

                                PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, id);
                                insertRowsStatement.setString(index++, vertreter);
                                insertRowsStatement.setString(index++, kundennummer);
                                PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, periode);
                                PreparedStatementUtils.setBigDecimalOrNull(index++, insertRowsStatement, umsatz);
                                insertRowsStatement.setString(index++, produktgruppe);
                                insertRowsStatement.setString(index++, gebaeckgruppe);
                                PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, jahr);
                                PreparedStatementUtils.setIntegerOrNull(index++, insertRowsStatement, monat);
                                insertRowsStatement.setString(index++, artikelnummer);

                                insertRowsStatement.addBatch();
                        }

                    }
                    // Executed once after the whole result set has been read, so every converted
                    // row is written in a single batch.
                    insertRowsStatement.executeBatch();
               }

        } catch (Throwable ex) {

            DataImportWindow.statusMessageLabel.setText("volumeofsalesfileimporter.convertValues() failed "+ ex.toString());
            throw new OperationFailedException("volumeofsalesfileimporter.convertValues() failed", ex);
        }
    }

    /**
     * Drop the temporary import table
     */
    @Override
    protected void onCleanup() {
        try (Connection conn = getDataSource().getConnection()) {
            // Cleanup always attempts the drop, whether or not the earlier stages succeeded.
            try (PreparedStatement dropStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_DROP_TEMPORARY_TABLE))) {
                dropStatement.execute();
            }
        } catch (SQLException ex) {
            DataImportWindow.statusMessageLabel.setText("Could not drop temporary volumeofsales importer table "+ ex.toString());
            // We just warn the user but don't rethrow this
        }
    }



}
