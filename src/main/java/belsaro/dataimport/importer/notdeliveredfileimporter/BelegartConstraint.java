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

/**
 * Reports and deletes rows whose Belegart is not an allowed value. The message lists 1 (Rechnung),
 * 2 (Auftrag) or 0 as valid.
 */
class BelegartConstraint implements ImportValidationConstraint {

  /**
   * the message source for import messages
   */
  private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("notdelivered", "notdeliveredconstraint");

  /**
   * the name of the file containing the sql query
   */
  private static final String SQL_SELECT_BELEGART = "dataimport/notdeliveredfileimporter/constraints/Belegart/select";
  /**
   * the name of the file containing the sql query
   */
  private static final String SQL_DELETE_MALFORMED_BELEGART = "dataimport/notdeliveredfileimporter/constraints/Belegart/delete";

  @Override
  public List<ImportMessage> validateConstraint(final Connection conn, final SQLProvider sqlProvider) throws SQLException {
    final List<ImportMessage> messages = new ArrayList<>();
    final StringBuilder msgBuilder = new StringBuilder(256);
    // Each result row must provide line, value and column and yields one ImportError. An empty
    // result gives an empty list.
    try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_BELEGART));
        final ResultSet resultSet = preparedStatement.executeQuery()) {
      while (resultSet.next()) {
        final String line = resultSet.getString("line");
        final String value = resultSet.getString("value");
        final String column = resultSet.getString("column");
        // The builder is reused, so its length is reset to keep the previous row's text out of the
        // next message.
        msgBuilder.setLength(0);
        msgBuilder.append("Spalte '").append(column).append("' hat ein ungültiges Format: '").append(value).append("'. (1 = Rechnung oder 2 = Auftrag oder 0)");
        messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
      }
    }
    return messages;
  }

  /**
   * removes all rows which do not contain a valid Belegart
   *
   * @param conn
   * @param sqlProvider
   * @param importPolicy is ignored
   *
   * @return the number of rows affected
   *
   * @throws SQLException in case of an error
   */
  @Override
  public Integer deleteRowsViolatingThisConstraint(final Connection conn, final SQLProvider sqlProvider, final AbstractImporter.ImportPolicy importPolicy) throws SQLException {
    // importPolicy is not used: every violating row is deleted, and the JDBC update count is
    // returned.
    final int affectedRows;
    try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_BELEGART))) {
      affectedRows = preparedStatement.executeUpdate();
    }

    return affectedRows;
  }
}
