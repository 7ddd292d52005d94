/*
 * Reports and deletes the rows that the Laufnummer SQL files select as breaking a required field.
 * validateConstraint turns each row from the select query into an ImportError, and
 * deleteRowsViolatingThisConstraint runs the delete query and returns its row count. It uses the
 * same message source as BelegartConstraint.
 */
package belsaro.dataimport.importer.notdeliveredfileimporter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.messages.ImportError;
import belsaro.dataimport.messages.ImportMessage;

class LaufnummerNotEmptyConstraint implements ImportValidationConstraint {

  /**
   * the message source for import messages
   */
  private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("notdelivered", "notdeliveredconstraint");

  /**
   * the name of the file containing the sql query
   */
  private static final String SQL_SELECT_LAUFNUMMER_NOT_NULL = "dataimport/notdeliveredfileimporter/constraints/Laufnummer/select_laufnummer_not_null";
  /**
   * the name of the file containing the sql query
   */
  private static final String SQL_DELETE_MALFORMED_LAUFNUMMER = "dataimport/notdeliveredfileimporter/constraints/Laufnummer/delete_laufnummer_not_null";

  @Override
  public List<ImportMessage> validateConstraint(final Connection conn, final SQLProvider sqlProvider) throws SQLException {
    final List<ImportMessage> messages = new ArrayList<>();
    final StringBuilder msgBuilder = new StringBuilder(256);
    // The SQL file decides which rows count as violations. The statement and result set are closed
    // here, but the connection stays open because the caller owns it.
    try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_LAUFNUMMER_NOT_NULL));
        final ResultSet resultSet = preparedStatement.executeQuery()) {
      while (resultSet.next()) {
        final String line = resultSet.getString("line");
        final String value = resultSet.getString("value");
        final String column = resultSet.getString("column");
        // The one 256-char builder is cleared before each row so it can be reused; a null value or
        // column is appended as the text null.
        msgBuilder.setLength(0);
        msgBuilder.append("Spalte '").append(column).append("' hat ein ungültiges Format: '").append(value).append("'. (Pflichtfeld)");
        // Each error carries the row's line value from the query.
        messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
      }
    }
    // If the query returns no rows, the list is empty.
    return messages;
  }

  @Override
  public Integer deleteRowsViolatingThisConstraint(final Connection conn, final SQLProvider sqlProvider, final AbstractImporter.ImportPolicy importPolicy) throws SQLException {
    final int affectedRows;
    // importPolicy is never read, so the delete runs the same way under any policy; the int count
    // is boxed into the Integer result.
    try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_LAUFNUMMER))) {
      affectedRows = preparedStatement.executeUpdate();
    }

    return affectedRows;
  }
}
