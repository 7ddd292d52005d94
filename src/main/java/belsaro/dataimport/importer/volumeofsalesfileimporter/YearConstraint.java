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
 * Checks if all years have a valid format. Those that don't will be deleted.
 */
class YearConstraint implements ImportValidationConstraint {

    /**
     * Uses the same source name as VolumeOfSalesFormatConstraint, so year messages appear under
     * that source.
     */
    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("volumeofsalesimport", "volumeofsalesformatconstraint");
    private static final String SQL_SELECT_YEAR_WITH_WRONG_FORMAT = "dataimport/volumeofsalesfileimporter/constraints/Year/select";
    private static final String SQL_DELETE_MALFORMED_YEAR = "dataimport/volumeofsalesfileimporter/constraints/Year/delete";

    /**
     * Checks for malformed year columns.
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
        // Reports only; deletion happens in deleteRowsViolatingThisConstraint. Each offending
        // value yields one ImportError tied to its line.
        List<ImportMessage> messages = new ArrayList<>();
        StringBuilder msgBuilder = new StringBuilder(256);

        try (PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT_YEAR_WITH_WRONG_FORMAT));
             ResultSet resultSet = preparedStatement.executeQuery()) {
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
                    .append("'. MUSS 4 stellig sein z.B. 2016");

                messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
            }
        }

        return messages;
    }

    /**
     * Deletes volumeofsales that violate the year format constraint.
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
        try (PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_YEAR))) {
            int affectedRows = preparedStatement.executeUpdate();
            return affectedRows;
        }
    }
}
