/*
 * Validates the Serien field of imported article rows via SQL resolved from SQL_SELECT and
 * SQL_DELETE. Each select row gives a value and its lines, which become an ImportError quoting the
 * rejected value; deleteRowsViolatingThisConstraint runs the delete on the same caller-owned
 * connection and returns how many rows it removed. Resources are closed by try-with-resources even
 * when an SQLException propagates.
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

class SerienConstraint implements ImportValidationConstraint {

    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "serienconstraint");

    public static final String SQL_SELECT = "dataimport/articlefileimporter/constraints/SerienConstraint/select";
    public static final String SQL_DELETE = "dataimport/articlefileimporter/constraints/SerienConstraint/delete";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sql) throws SQLException {
        List<ImportMessage> messages = new ArrayList<>();
        // Created once before the query and reset per row with setLength(0); its capacity grows as
        // needed and is kept for later rows.
        StringBuilder msgBuilder = new StringBuilder(256);

        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_SELECT));
             ResultSet rs = st.executeQuery()) {

        while(rs.next()) {
            String value = rs.getString("value");
            String lines = rs.getString("lines");

            msgBuilder.setLength(0);
            // Example: value X gives Serien enthält den ungültigen Wert 'X'.
            msgBuilder.append("Serien enthält den ungültigen Wert '").append(value).append("'");
            ImportError error = new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines);
            messages.add(error);
        }
        }
        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sql, AbstractImporter.ImportPolicy importPolicy) throws SQLException  {
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_DELETE))) {
            return st.executeUpdate();
        }
    }

}
