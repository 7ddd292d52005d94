/*
 * Validates the Periode field of imported sales rows through two SQL statements that the
 * SQLProvider fetches by key. validateConstraint turns every row returned by the select into an
 * ImportError that carries the row's line reference. deleteRowsViolatingThisConstraint executes
 * the paired delete and reports the affected row count. The only state the methods share is the
 * static keys and the message source.
 */
package belsaro.dataimport.importer.volumeofsalesfileimporter;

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
 * {@code Periode} muss ein gültiges Format haben, sonst wird die Zeile abgelehnt.
 *
 */
class PeriodeConstraint implements ImportValidationConstraint {
    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("volumeofsalesimport", "volumeofsalesformatconstraint");
    private static final String SQL_SELECT_PERIODE_WITH_WRONG_FORMAT = "dataimport/volumeofsalesfileimporter/constraints/Periode/select";
    private static final String SQL_DELETE_MALFORMED_PERIODE  = "dataimport/volumeofsalesfileimporter/constraints/Periode/delete";


    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

        final List<ImportMessage> messages = new ArrayList<>();
        // One builder with room for 256 characters serves every row of the result set.
        final StringBuilder msgBuilder = new StringBuilder(256);

        // Statement and result set close automatically in reverse order, even when next() or
        // getString() throws an SQLException.
        try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_PERIODE_WITH_WRONG_FORMAT));
             ResultSet resultSet = preparedStatement.executeQuery()) {
            while (resultSet.next()) {
                final String line = resultSet.getString("line"); // Zeilenummer
                final String value = resultSet.getString("value"); // kann null sein.
                // The column name is read from the result rather than fixed here, so the query
                // decides which column the message names.
                final String column = resultSet.getString("column");
                // Resetting the length empties the builder, so each message holds only its own
                // row's text.
                msgBuilder.setLength(0); // recycle
                // A missing value appears as 'null' inside the quotes because StringBuilder
                // appends the text null for a null String.
                msgBuilder.append("Spalte '").append(column).append("' hat ein ungültiges Format: '").append(value).append("'. MUSS 1-7 stellig sein z.B. 2011010 ");
                messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
            }
        }
        // When no row comes back, the caller receives an empty list.
        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_PERIODE))) {
            final int affectedRows = preparedStatement.executeUpdate();
            // The row count comes straight from executeUpdate and is boxed on return.
            return affectedRows;
        }
    }
}
