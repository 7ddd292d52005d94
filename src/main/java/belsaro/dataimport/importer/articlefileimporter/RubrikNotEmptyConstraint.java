/*
 * Lists and deletes article rows whose Rubrik is reported empty by the configured select and
 * delete statements. Every select row yields the same ImportError text, differing only in the
 * lines value taken from that row; deleteRowsViolatingThisConstraint returns the number of rows
 * the delete touched.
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

public class RubrikNotEmptyConstraint implements ImportValidationConstraint {

    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "rubriknotnullconstraint");

    private static final String SQL_SELECT = "dataimport/articlefileimporter/constraints/rubrik/select";
    private static final String SQL_DELETE = "dataimport/articlefileimporter/constraints/rubrik/delete";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sql) throws SQLException {
        // The 256 is only the starting capacity of the list; it grows past that, and an empty
        // result still returns an empty list.
        List<ImportMessage> messages = new ArrayList<>(256);
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_SELECT));
             ResultSet resultSet = st.executeQuery()) {

            // The message is fixed, so it is built once outside the loop rather than per row.
            final String msg = "Rubrik ist leer";
            String line;

            while(resultSet.next()) {
                line = resultSet.getString("lines");
                messages.add(new ImportError(MESSAGE_SOURCE, msg, line));
            }
        }
        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sql, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_DELETE))) {
            return st.executeUpdate();
        }
    }
}
