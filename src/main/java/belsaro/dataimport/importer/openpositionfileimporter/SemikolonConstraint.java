package belsaro.dataimport.importer.openpositionfileimporter;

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

/**
 * Validation constraint for lines with an invalid number of semicolons. The select and delete
 * templates decide which rows count. It uses its own message source, unlike the other two
 * constraints.
 */
class SemikolonConstraint implements ImportValidationConstraint {

    /**
     * Constant that identifies an error message thrown by this class instance
     */
    private static final ImportMessage.Source MESSAGE_SOURCE =
            ImportMessage.Source.getInstance("openpositionimport", "semikolonconstraint");
    /**
     * SQL code identifier for the SQL template code that is used to SELECT errenous rows.
     */
    public static final String SQL_SELECT = "dataimport/openpositionfileimporter/constraints/SemikolonConstraint/select";
    /**
     * SQL code identifier for the SQL template code that is used to DELETE errenous rows.
     */
    public static final String SQL_DELETE = "dataimport/openpositionfileimporter/constraints/SemikolonConstraint/delete";

    /**
     * Prueft die Anzahl der Semikolons in den importierten Zeilen.
     * <p>
     *
     * @param conn an open connection
     * @return possibly empty list of import messages of type {@link ImportError}. Never null.
     * @throws SQLException on data retrival error during the validation operation
     */
    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
        DataImportWindow.statusMessageLabel.setText("OffenePosten-Daten: überprüfe, Semikolon ...");
        // Daten auf ungültige Semikolon Anzahl überprüfen
        List<ImportMessage> messages = new ArrayList<>();

        try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
             ResultSet resultSet = statement.executeQuery()) {

        StringBuilder msgBuilder = new StringBuilder(256);

        // One error per result row; an empty result gives an empty list, never null.
        while (resultSet.next()) {
            // The column labels lines and value must match the aliases in the select template.
            // lines becomes the third ImportError argument.
            String lines = resultSet.getString("lines");
            String value = resultSet.getString("value");


            msgBuilder.setLength(0);
            // Example: value 4711 gives "Die Anzahl der Semikolons ist ungültig. Kundennummer:
            // '4711".
            msgBuilder.append("Die Anzahl der Semikolons ist ungültig. Kundennummer: '")
                        .append(value);

            ImportError error = new ImportError(MESSAGE_SOURCE,msgBuilder.toString(),lines);
            messages.add(error);
        }
        }
        return messages;
    }

    /**
     * Removes rows with an invalid number of semicolons.
     *
     * @param conn an open connection
     * @return a non negative integer telling how many rows have been removed
     * @throws SQLException on any SQL execution error
     */
    @Override
    public Integer deleteRowsViolatingThisConstraint(final Connection conn,
                                                     SQLProvider sqlProvider,
                                                     final AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        // The import policy is not consulted here. The DELETE template alone decides which rows
        // are removed.
        DataImportWindow.statusMessageLabel.setText("OffenePosten-Daten: lösche, Status ...");
        // The returned count is whatever executeUpdate reports for the DELETE template.
        int affectedRows;
        try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE))) {
            affectedRows = statement.executeUpdate();
        }

        return affectedRows;
    }
}
