/*
 * Reports and removes article rows whose price columns fail a format check defined in the
 * configured SQL. validateConstraint converts each select row (line, value, column) into an
 * ImportError naming the column and the offending value; an empty result gives an empty list,
 * never null. deleteRowsViolatingThisConstraint runs the separate delete and returns its
 * affected-row count. Neither method commits or closes the connection.
 */
package belsaro.dataimport.importer.articlefileimporter;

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

class PreisFormatConstraint implements ImportValidationConstraint {

    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "priceformatconstraint");

    private static final String SQL_SELECT_PRICES_WITH_WRONG_FORMAT = "dataimport/articlefileimporter/constraints/prices/select_prices_with_wrong_format";
    private static final String SQL_DELETE_MALFORMED_PRICES = "dataimport/articlefileimporter/constraints/prices/delete_malformed_prices";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sql) throws SQLException {
        List<ImportMessage> messages = new ArrayList<>();
        StringBuilder msgBuilder = new StringBuilder(256);
        // Try-with-resources closes the statement and result set once all rows are read.
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_SELECT_PRICES_WITH_WRONG_FORMAT));
             ResultSet resultSet = st.executeQuery()) {
            while (resultSet.next()) {
                // This query's result is read under the column name line, not lines as the other
                // article constraints read it, so the SQL and this getter must change together.
                String line = resultSet.getString("line");
                String value = resultSet.getString("value");
                String column = resultSet.getString("column");

                msgBuilder.setLength(0);
                // Example: column Preis1 with value 12,5x produces Spalte 'Preis1' hat ein
                // ungültiges Format: '12,5x'.
                msgBuilder.append("Spalte '").append(column).append("' hat ein ungültiges Format: '").append(value).append("'.");

                messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
            }
        }
        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sql, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_DELETE_MALFORMED_PRICES))) {
            return st.executeUpdate();
        }
    }
}
