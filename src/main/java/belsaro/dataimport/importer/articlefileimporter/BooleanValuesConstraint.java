/*
 * Reports and removes article rows with malformed boolean-style values, through SQL resolved from
 * the two key constants. The message tells the user only 1 or 0 is allowed, but which rows count
 * as malformed is decided entirely by the configured select. Each select row supplies column,
 * lines and value and becomes one ImportError; the delete runs on its own and its affected-row
 * count is returned.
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

class BooleanValuesConstraint implements ImportValidationConstraint {

    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "booleanvaluesconstraint");

    private static final String SQL_DELETE_MALFORMED_BOOLEAN_VALUES = "dataimport/articlefileimporter/constraints/booleanvalues/delete_malformed_boolean_values";
    private static final String SQL_SELECT_MALFORMED_BOOLEAN_VALUES = "dataimport/articlefileimporter/constraints/booleanvalues/select_malformed_boolean_values";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sql) throws SQLException {
        List<ImportMessage> messages = new ArrayList<>();
        // One builder is reused across rows: setLength(0) clears it before each message, so text
        // never carries over from the previous row.
        StringBuilder msgBuilder = new StringBuilder(256);
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_SELECT_MALFORMED_BOOLEAN_VALUES));
                ResultSet resultSet = st.executeQuery()) {
            while (resultSet.next()) {
                String column = resultSet.getString("column");
                String lines = resultSet.getString("lines");
                String value = resultSet.getString("value");

                msgBuilder.setLength(0);
                msgBuilder.append("Spalte '").append(column).append("' enthält den ungültigen Wert '")
                        .append(value).append("' (nur 1 oder 0 erlaubt).");

                messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines));
            }
        }
        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sql, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_DELETE_MALFORMED_BOOLEAN_VALUES))) {
            return st.executeUpdate();
        }
    }
}
