/*
 * Checks imported article rows for an invalid semicolon count and removes them, with both steps
 * driven by SQL looked up under the two public keys. Before each step it writes a progress text to
 * the static status label of the import window, skipping this when the label is null so the
 * constraint also runs without that window. Select rows supply lines and the article number in
 * value; the delete's affected-row count is returned.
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

import view.DataImportWindow;

class SemikolonConstraint implements ImportValidationConstraint {

    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "semikolonconstraint");

    public static final String SQL_SELECT = "dataimport/articlefileimporter/constraints/SemikolonConstraint/select";
    public static final String SQL_DELETE = "dataimport/articlefileimporter/constraints/SemikolonConstraint/delete";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sql) throws SQLException {

        // The null check is needed because statusMessageLabel is a static field that may not have
        // been set; calling setText on null would throw a NullPointerException.
        if (DataImportWindow.statusMessageLabel != null) {
            DataImportWindow.statusMessageLabel.setText("Artikel-Daten: überprüfe, Semikolon ...");
        }

        List<ImportMessage> messages = new ArrayList<>();

        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_SELECT));
             ResultSet rs = st.executeQuery()) {
        StringBuilder msgBuilder = new StringBuilder(256);

        while(rs.next()) {
            String lines = rs.getString("lines");
            String value = rs.getString("value");
            // Cleared before each row since the builder is shared across the loop.
            msgBuilder.setLength(0);
            msgBuilder.append("Die Anzahl der Semikolons ist ungültig. Artikelnummer: '").append(value);
            ImportError error = new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines);
            messages.add(error);
        }
        }
        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sql, AbstractImporter.ImportPolicy importPolicy) throws SQLException  {

        if (DataImportWindow.statusMessageLabel != null) {
            DataImportWindow.statusMessageLabel.setText("Artikel-Daten: lösche, Status ...");
        }

        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_DELETE))) {
            return st.executeUpdate();
        }
    }
}
