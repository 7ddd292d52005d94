package belsaro.dataimport.importer.openpositionfileimporter;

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
 * Validation constraint for Kundennummer/Laufnummer combinations that occur more than once. The
 * SELECT and DELETE text comes from the SQL provider under the identifiers below, so the rule
 * itself lives in those templates.
 */
class IndexDistinctConstraint implements ImportValidationConstraint {

    /**
     * Constant that identifies an error message thrown by this class instance
     */
    private static final ImportMessage.Source MESSAGE_SOURCE =
            ImportMessage.Source.getInstance("openposition", "openpositionconstraint");
    /**
     * SQL code identifier for the SQL template code that is used to SELECT errenous rows.
     */
    private static final String SQL_SELECT_INDEXDISTINCT = "dataimport/openpositionfileimporter/constraints/Indexdistinct/select_Indexdistinct";
    /**
     * SQL code identifier for the SQL template code that is used to DELETE errenous rows.
     */
    private static final String SQL_DELETE_MALFORMED_INDEXDISTINCT = "dataimport/openpositionfileimporter/constraints/Indexdistinct/delete_Indexdistinct";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
        // prepare return value
        List<ImportMessage> messages = new ArrayList<>();
        // prepare buffer for efficience
        StringBuilder msgBuilder = new StringBuilder(256);
        // open statement to get all erronous rows
        try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_INDEXDISTINCT));
                // get all erronous rows
                ResultSet resultSet = preparedStatement.executeQuery()) {
            // One message per result row; an empty result gives an empty list, never null.
            while (resultSet.next()) {
                // extract column value
                String anzahl = resultSet.getString("anzahl");
                // The column labels anzahl, kundennummer and laufnummer must match the aliases in
                // the select_Indexdistinct template.
                String kundennummer = resultSet.getString("kundennummer");
                String laufnummer = resultSet.getString("laufnummer");
                // construct message
                msgBuilder.setLength(0);
                // Example: Kundennummer 4711, Laufnummer 3, anzahl 2 gives "Die Kombination
                // zwischen 'Kundennummer 4711 und Laufnummer 3' ist 2x vorhanden: '". A null
                // column is appended as "null".
                msgBuilder.append("Die Kombination zwischen '")
                        .append("Kundennummer " + kundennummer)
                        .append(" und Laufnummer " + laufnummer)
                        .append("' ist " + anzahl + "x vorhanden: '");
                // add new message
                messages.add(new ImportError(
                        MESSAGE_SOURCE,
                        msgBuilder.toString(),
                        anzahl));
            }
        }

        return messages;
    }

    /**
     * The import policy is not consulted here. The DELETE template alone decides which rows go,
     * and the result is the count reported by executeUpdate.
     */
    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn,
                                                     SQLProvider sqlProvider,
                                                     AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        // execute SQL DELETE code as prepared statement to remove malformed rows
        int affectedRows;
        try (PreparedStatement deleteStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_INDEXDISTINCT))) {
            affectedRows = deleteStatement.executeUpdate();
        }
        // return number of deleted rows
        return affectedRows;
    }
}
