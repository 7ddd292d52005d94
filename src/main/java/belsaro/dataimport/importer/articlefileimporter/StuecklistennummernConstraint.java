/*
 * Flags and removes article rows with an invalid Stuecklistennummer, using SQL stored under the
 * SQL_SELECT and SQL_DELETE keys. Each row of the select supplies lines and value, which are
 * turned into an ImportError quoting the value; no rows means an empty list. The delete runs
 * separately and its update count is returned to the caller, which keeps ownership of the
 * connection and its transaction.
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

class StuecklistennummernConstraint implements ImportValidationConstraint {

    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "stuecklistennummernconstraint");

    private static final String SQL_SELECT = "dataimport/articlefileimporter/constraints/StuecklistennummernConstraint/select";
    private static final String SQL_DELETE = "dataimport/articlefileimporter/constraints/StuecklistennummernConstraint/delete";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sql) throws SQLException {
        List<ImportMessage> messages = new ArrayList<>();
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_SELECT));
             ResultSet rs = st.executeQuery()) {
        // Declared inside the try block, after the query has run, and reused for every row by
        // resetting its length.
        StringBuilder msgBuilder = new StringBuilder(256);

        while(rs.next()) {
            String line = rs.getString("lines");
            String value = rs.getString("value");
            msgBuilder.setLength(0);
            msgBuilder.append("Stuecklistennummer enhält den ungültigen Wert '").append(value).append("'.");
            // The lines text is passed through unchanged as the error's line reference.
            ImportError error = new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line);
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
