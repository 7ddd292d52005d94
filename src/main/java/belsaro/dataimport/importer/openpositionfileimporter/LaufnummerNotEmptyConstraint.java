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
 * Validation constraint for rows with a missing Laufnummer. It shares its message source with
 * IndexDistinctConstraint, so their messages carry the same source.
 */
class LaufnummerNotEmptyConstraint implements ImportValidationConstraint {

    /**
     * Constant that identifies an error message thrown by this class instance
     */
    private static final ImportMessage.Source MESSAGE_SOURCE =
            ImportMessage.Source.getInstance("openposition", "openpositionconstraint");
    /**
     * SQL code identifier for the SQL template code that is used to SELECT errenous rows.
     */
    private static final String SQL_SELECT_LAUFNUMMER_NOT_NULL = "dataimport/openpositionfileimporter/constraints/Laufnummer/select_laufnummer_not_null";
    /**
     * SQL code identifier for the SQL template code that is used to DELETE errenous rows.
     */
    private static final String SQL_DELETE_MALFORMED_LAUFNUMMER = "dataimport/openpositionfileimporter/constraints/Laufnummer/delete_laufnummer_not_null";


    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

        // prepare return value
        List<ImportMessage> messages = new ArrayList<>();

        // prepare buffer for efficience
        StringBuilder msgBuilder = new StringBuilder(256);

        // open statement to get all erronous rows
        final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_LAUFNUMMER_NOT_NULL));

        // get all erronous rows
        try (PreparedStatement statement = preparedStatement; ResultSet resultSet = statement.executeQuery()) {
            // One message per result row; an empty result gives an empty list, never null.
            while (resultSet.next()) {
                // extract column value
                String line = resultSet.getString("line");
                // The column labels line, value and column must match the aliases in the
                // select_laufnummer_not_null template. The line value becomes the third
                // ImportError argument.
                String value = resultSet.getString("value");
                String column = resultSet.getString("column");
                // construct message
                msgBuilder.setLength(0);
                // Example: column "laufnummer" with value "" gives "Spalte 'laufnummer' hat ein
                // ungültiges Format: ''. (Pflichtfeld)".
                msgBuilder.append("Spalte '")
                        .append(column)
                        .append("' hat ein ungültiges Format: '")
                        .append(value)
                        .append("'. (Pflichtfeld)");
                // add new message
                messages.add(new ImportError(
                        MESSAGE_SOURCE,
                        msgBuilder.toString(),
                        line));
            }
        }

        // return messages
        return messages;
    }

    /**
     * The import policy is not consulted here. The DELETE template alone decides which rows are
     * removed.
     */
    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        // execute SQL DELETE code as prepared statement to remove malformed rows
        int affectedRows;
        try (PreparedStatement deleteStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_LAUFNUMMER))) {
            affectedRows = deleteStatement.executeUpdate();
        }
        // return number of deleted rows
        return affectedRows;
    }
}
