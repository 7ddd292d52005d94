/*
 * Reports and removes temporary price rows that the provider's semicolon-count queries select.
 * validateConstraint turns each selected row into an ImportError carrying its article number and
 * line numbers. deleteRowsViolatingThisConstraint runs a single delete and returns its row count,
 * whatever import policy is passed.
 */
package belsaro.dataimport.importer.pricefileimporter;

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
    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance(
            "priceimport",
            "semikolonconstraint");

    public static final String SQL_SELECT = "dataimport/pricefileimporter/constraints/SemikolonConstraint/select";
    public static final String SQL_DELETE = "dataimport/pricefileimporter/constraints/SemikolonConstraint/delete";


    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
        DataImportWindow.statusMessageLabel.setText("Preis-Daten: überprüfe, Semikolon ...");
        List<ImportMessage> messages = new ArrayList<>();
        try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
                ResultSet resultSet = statement.executeQuery()) {
            // Reused for every result row after setLength(0).
            StringBuilder msgBuilder = new StringBuilder(256);
            // Create ImportError objects for every row in the ResultSet
            while (resultSet.next()) {
                // 'lines' goes unchanged into ImportError as the location of the error; 'value'
                // fills the message.
                String lines = resultSet.getString("lines");
                String value = resultSet.getString("value");
                msgBuilder.setLength(0);
                msgBuilder.append("Die Anzahl der Semikolons ist ungültig. Artikelnummer: '").
                        append(value);
                ImportError error = new ImportError(MESSAGE_SOURCE,
                        msgBuilder.toString(), lines);
                messages.add(error);
            }
        }

        return messages;
    }

    /**
     * The policy argument is not read, so the rows matched by the delete query are removed under
     * every policy; executeUpdate's count is returned.
     */
    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        DataImportWindow.statusMessageLabel.setText("Preis-Daten: lösche, Status ...");
        try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE))) {
            return statement.executeUpdate();
        }
    }
}
