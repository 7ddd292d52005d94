package belsaro.dataimport.importer.igrabatteimporter;

import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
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
 * Loads code, Verkaufscode and Zeilenrabatt into a temporary table, either from fixed-length or
 * from delimited lines. The three constraints then remove bad rows before the final import
 * statement runs.
 */
public class IgRabatteImporter extends AbstractCsvImporter {

  /**
   * the sql file used for creating a temporary import table
   */
  private static final String SQL_CREATE_TEMPORARY_TABLE = "dataimport/igrabatteimporter/create_temporary_import_table";
  /**
   * the sql file used for dropping a temporary import table
   */
  private static final String SQL_DROP_TEMPORARY_TABLE = "dataimport/igrabatteimporter/drop_temporary_import_table";
  /**
   * the sql file used for inserting raw (string) data into a temporary import
   * table
   */
  private static final String SQL_INSERT_RAW_VALUES = "dataimport/igrabatteimporter/insert_raw_values";
  /**
   * the sql file used for importing
   */
  private static final String SQL_IMPORT = "dataimport/igrabatteimporter/import";
  /**
   * the sql file containing the query for selecting the data frow from the
   * temporary table
   */
  private static final String SQL_SELECT_ROWS_TO_CONVERT = "dataimport/igrabatteimporter/select_rows_to_convert";
  /**
   * the sql file containing the query for inserting the converted values
   */
  private static final String SQL_INSERT_CONVERTED_VALUES = "dataimport/igrabatteimporter/insert_converted_values";

  /**
   * a helper enum: constants for the raw fields
   */
  private static enum RawKeys {

    /**
     * The order must match the field order in each line and in LINE_PROFILE, since values are read
     * by position.
     */
    CODE, VERKAUFSCODE, ZEILENRABATT

  };

  /**
   * line profile: defines the field length to be used for parsing the import
   * file
   */
  private final int[] LINE_PROFILE = new int[]{20, 20, 7};

  @Inject
  public IgRabatteImporter(final DataSource dataSource, final SQLProvider sqlProvider,
          final ApplicationPreferences applicationPreferences, final File file) {
    super(
            dataSource,
            sqlProvider,
            applicationPreferences,
            file,
            new ImportValidationConstraint[]{
      new CodeConstraint(),
      new VerkaufscodeConstraint(),
      new ZeilenrabattConstraint()});
  }

  /**
   *
   * implements
   * {@link AbstractImporter#onLoad() AbstractImporter.onLoad()}.<br/>
   *
   * Loads the data the a temporary table specifically created for loading the
   * data from the import file in the database server.
   *
   * @throws OperationFailedException in case of any error
   */
  @Override
  protected void onLoad() throws OperationFailedException {
    try (final Connection conn = getConnection()) {
      try (final BufferedReader br = getBufferedReaderOfSourceFile()) {
        // The temporary table must exist before the insert statement is prepared on this
        // connection.
        try (final PreparedStatement createStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_CREATE_TEMPORARY_TABLE))) {
          createStatement.execute();
        }
        String strLine;
        Map<RawKeys, String> map = new HashMap<>(15);
        int currentLine = 0;
        // currentLine counts only the lines read after this call, blank ones included, so a
        // skipped header is not counted.
        consumeFirstLineIfRequired(br);
        try (final PreparedStatement ps = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_RAW_VALUES))) {
        while ((strLine = br.readLine()) != null) {
          currentLine++;
          //blank lines are simply skipped
          if (strLine.trim().length() == 0) {
            continue;
          }
          // The same map is reused for every line; getRawValues clears it before filling it.
          map = getRawValues(strLine, map);
          int i = 1;
          ps.setString(i++, map.get(RawKeys.CODE));
          ps.setString(i++, map.get(RawKeys.VERKAUFSCODE));
          ps.setString(i++, map.get(RawKeys.ZEILENRABATT));
          // The line counter is stored with each row, so each row can be traced back to its line
          // in the file.
          ps.setInt(i++, currentLine);
          ps.addBatch();
        }
        // All rows are sent in one batch; a file with no data lines executes an empty batch.
        ps.executeBatch();
        }
      } //inner try-with-resource
    } //outher try-with-resource
    catch (SQLException | IOException ex) {
      // Database errors and file read errors both surface as OperationFailedException.
      throw new OperationFailedException(ex);
    }
  }

  /**
   * retrieves the raw import values without converting them according to
   * database constraints
   *
   * @param strLine the import file's single line to be parsed
   * @param recycledMap a hashmap that may be used to recycle the storage space
   * (it will be cleared then)
   *
   * @return strings that contain the exact bytes found in the import file's
   * line
   */
  private Map<RawKeys, String> getRawValues(final String strLine, final Map<RawKeys, String> recycledMap) {
    // A given recycledMap is cleared and returned, so its previous contents are lost.
    final Map<RawKeys, String> map;
    if (recycledMap != null) {
      map = recycledMap;
      map.clear();
    } else {
      map = new HashMap<>();
    }
    final String[] values = parseLine(strLine);

    int index = 0;
    // Needs at least three entries in values; parseLine pads delimited lines to that count.
    map.put(RawKeys.CODE, trimmed(values[index++]));
    map.put(RawKeys.VERKAUFSCODE, trimmed(values[index++]));
    map.put(RawKeys.ZEILENRABATT, trimmed(values[index++]));
    return map;
  }

  /**
   *
   * parses the import file one line at a time.
   *
   *
   * @param strLine the string which has to be parsed
   *
   * @return the individual values in an array
   */
  private String[] parseLine(String strLine) {
    String[] values;
    // In fixed-length mode, fields are cut at 20, 20 and 7 characters. Otherwise String.split
    // treats the configured delimiter as a regular expression.
    if (getApplicationPreferences().getImportUsingFixedFieldLength()) {
      values = splitLineByFixedFieldLength(strLine, LINE_PROFILE);
    } else {
      values = strLine.split(getApplicationPreferences().getImportDelimeter());
      // String.split drops trailing empty fields, e.g. "A;B;" yields two entries. Short results
      // are padded to three, and extra fields are ignored.
      if (values.length < RawKeys.values().length) {
        values = createStringArrayWithSize(values, RawKeys.values().length);
      }
    }
    return values;
  }

  /**
   *
   * @return an empty list
   *
   * @throws OperationFailedException in case of any error
   */
  @Override
  protected List<ImportMessage> onValidate() throws OperationFailedException {
    // No checks are done here; constraint violations are handled in onImport through
    // removeMalformedRows.
    notifyProgressListeners(Importer.ImportStage.VALIDATING, "Überprüfe Preisdaten…");
    return Collections.emptyList();
  }

  /**
   *
   * @param policy the policy used for removing malformed rows
   *
   * @throws OperationFailedException in case of an error
   */
  @Override
  protected void onImport(final AbstractImporter.ImportPolicy policy) throws OperationFailedException {
    try (final Connection conn = getDataSource().getConnection()) {
      //remove rows violating the constraints
      removeMalformedRows(conn, getSqlProvider(), policy);
      notifyProgressListeners(Importer.ImportStage.IMPORTING, "Konvertiere Artikeldaten…");
      //import relevant rows
      notifyProgressListeners(Importer.ImportStage.IMPORTING, "Importiere Rabatte (IG) in Datenbank…");
      try (final PreparedStatement importStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_IMPORT))) {
        importStatement.executeUpdate();
      }
    } catch (SQLException ex) {
      // An error mail goes out before the exception propagates.
      MailSender.sendErrorMail("Fehler beim Importieren von ig Rabatt " + ex.toString());
      throw new OperationFailedException("Fehler beim Importieren von ig Rabatt", ex);
    }
  }

  /**
   * copies every raw data row from the temporary table into the actual table.
   * values may be converted before or retrieved directly.
   *
   * @param conn
   * @throws OperationFailedException
   */
  private void convertValues(final Connection conn) throws OperationFailedException {
    try {
      final PreparedStatement selectRowsStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_SELECT_ROWS_TO_CONVERT));
      final PreparedStatement insertRowsStatement = conn.prepareStatement(getSqlProvider().getSql(SQL_INSERT_CONVERTED_VALUES));
      final ResultSet rs = selectRowsStatement.executeQuery();
      String codeRaw;
      String verkaufscodeRaw;
      String zeilenrabattRaw;
      BigDecimal rowRabatt;

      while (rs.next()) {
        codeRaw = rs.getString("code_raw");
        verkaufscodeRaw = rs.getString("verkaufscode_raw");
        zeilenrabattRaw = rs.getString("zeilenrabatt_raw");

        // The value is treated as a percentage, e.g. 12.5 becomes 0.125. Dividing by 100 always
        // terminates, so no MathContext is needed.
        rowRabatt = convertBigDecimalAccordingToSpec(zeilenrabattRaw, null);
        rowRabatt = rowRabatt.divide(new BigDecimal("100"));

        insertRowsStatement.setBigDecimal(1, rowRabatt);
        System.out.println(" " + rowRabatt);
        insertRowsStatement.setString(2, codeRaw);
        insertRowsStatement.setString(3, verkaufscodeRaw);

        insertRowsStatement.executeUpdate();
      }
    } catch (final Throwable t) {
      // Any failure, including runtime errors, is wrapped as OperationFailedException.
      throw new OperationFailedException(t);
    }
  }

  /**
   * obtains a connection and closes it again
   */
  @Override
  protected void onCleanup() {
    // SQL errors while opening or closing the connection are swallowed, so cleanup never throws.
    try (final Connection conn = getConnection()) {
    } catch (SQLException ex) {
    }
  }
}
