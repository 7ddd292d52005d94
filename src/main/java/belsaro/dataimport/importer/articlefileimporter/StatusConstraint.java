/*
 * Finds and deletes article rows whose Status value is rejected by the configured select and
 * delete statements; the user-facing text lists 0 to 6 as allowed, but the SQL alone decides what
 * is rejected. Each phase first updates the import window's static status label if it exists.
 * validateConstraint maps each result row's lines and value into an ImportError, and
 * deleteRowsViolatingThisConstraint returns the delete's affected-row count. The connection stays
 * open and uncommitted for the caller.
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

class StatusConstraint implements ImportValidationConstraint {

    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "statusconstraint");

    public static final String SQL_SELECT = "dataimport/articlefileimporter/constraints/StatusConstraint/select";
    public static final String SQL_DELETE = "dataimport/articlefileimporter/constraints/StatusConstraint/delete";

    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sql) throws SQLException {

        // Skipped when no window has set the static label, so validation also works without the
        // UI.
        if (DataImportWindow.statusMessageLabel != null) {
            DataImportWindow.statusMessageLabel.setText("Artikel-Daten: überprüfe, Status ...");
        }

        List<ImportMessage> messages = new ArrayList<>();

        try (PreparedStatement st = conn.prepareStatement(sql.getSql(SQL_SELECT));
             ResultSet rs = st.executeQuery()) {
        StringBuilder msgBuilder = new StringBuilder(256);

        while(rs.next()) {
            String lines = rs.getString("lines");
            String value = rs.getString("value");
            msgBuilder.setLength(0);
            msgBuilder.append("Status enhält den ungültigen Wert '").append(value).
                    append("' (nur 0,1,2,3,4,5 oder 6 erlaubt).");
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
