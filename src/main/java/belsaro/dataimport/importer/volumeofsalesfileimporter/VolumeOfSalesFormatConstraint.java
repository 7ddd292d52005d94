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
 * Checks if all prices have a valid format. Those that don't will be deleted.
 */
class VolumeOfSalesFormatConstraint implements ImportValidationConstraint {

    /**
     * Source used to tag every message this constraint produces.
     */
    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("volumeofsalesimport", "volumeofsalesformatconstraint");
    private static final String SQL_SELECT_PRICES_WITH_WRONG_FORMAT = "dataimport/volumeofsalesfileimporter/constraints/prices/select_volumeofsales_with_wrong_format";
    private static final String SQL_DELETE_MALFORMED_PRICES = "dataimport/volumeofsalesfileimporter/constraints/prices/delete_malformed_volumeofsales";

    /**
     * Checks for malformed price columns.
     *
     * @param conn Database connection to use
     * @param sqlProvider Query source
     * @return List of messages describing the errors
     * @throws SQLException If database operation failed
     */
    @Override
    public List<ImportMessage> validateConstraint(
            Connection conn,
            SQLProvider sqlProvider) throws SQLException {
        // Reports only; nothing is deleted here. Each offending value yields one ImportError tied
        // to the line stored with its row.
        List<ImportMessage> messages = new ArrayList<>();
        StringBuilder msgBuilder = new StringBuilder(256);

        PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_PRICES_WITH_WRONG_FORMAT));

        try (PreparedStatement statement = preparedStatement; ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                // The query must return columns named line, value and column.
                String line   = resultSet.getString("line");
                String value  = resultSet.getString("value");
                String column = resultSet.getString("column");

                msgBuilder.setLength(0);
                msgBuilder.append("Spalte '")
                    .append(column)
                    .append("' hat ein ungültiges Format: '")
                    .append(value)
                    .append("'.");

                messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
            }
        }

        return messages;
    }

    /**
     * Deletes volumeofsales that violate the price format constraint.
     *
     * @param conn Database connection to use
     * @param sqlProvider Query source
     * @param importPolicy Policy to use while deleting
     * @return Number of deleted rows
     * @throws SQLException If database operation failed
     */
    @Override
    public Integer deleteRowsViolatingThisConstraint(
            Connection conn,
            SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        // importPolicy is not used; the delete runs the same under every policy. The returned
        // count is the number of deleted rows.
        try (PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_PRICES))) {
            int affectedRows = preparedStatement.executeUpdate();
            return affectedRows;
        }
    }
}
