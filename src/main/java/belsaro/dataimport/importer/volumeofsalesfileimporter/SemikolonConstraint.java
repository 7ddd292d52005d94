/*
 * Checks sales rows for the right number of semicolons, using SQL that the SQLProvider looks up by
 * key. validateConstraint runs the select and builds one ImportError for each row it returns.
 * deleteRowsViolatingThisConstraint runs the delete and returns how many rows it removed. Both
 * methods first write a progress text to the static status label of DataImportWindow, so each call
 * also updates that shared UI element.
 */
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

import view.DataImportWindow;

/**
 * Die Anzahl der Semikolons in den Zeilen muss passend sein!.
 *
 */
class SemikolonConstraint implements ImportValidationConstraint {
    private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("articleimport", "semikolonconstraint");
    /**
     * Unlike the other constraints, these keys are public and visible to the rest of the package
     * and beyond.
     */
    public final static String SQL_SELECT = "dataimport/volumeofsalesfileimporter/constraints/SemikolonConstraint/select";
    public final static String SQL_DELETE = "dataimport/volumeofsalesfileimporter/constraints/SemikolonConstraint/delete";
    @Override
    public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
        // The status text is set before the query runs, so the label shows this step for as long
        // as the select takes.
        DataImportWindow.statusMessageLabel.setText("Umsatz-Daten: überprüfe, Semikolon ...");
        final List<ImportMessage> messages = new ArrayList<>();
        try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
             final ResultSet resultSet = preparedStatement.executeQuery()) {
            //Return a Message.
            final StringBuilder msgBuilder = new StringBuilder(256);
            while (resultSet.next()) {
                // This query's result is read by the column name lines, not line, and that text is
                // passed to ImportError as the line reference.
                final String lines = resultSet.getString("lines");
                final String value = resultSet.getString("value");
                // Clearing the builder before each row keeps one error's text from carrying over
                // into the next.
                msgBuilder.setLength(0); // recycle
                msgBuilder.append("Die Anzahl der Semikolons ist ungültig. Artikelnummer: '").append(value);
                final ImportError error = new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines);
                messages.add(error);
            }
        }
        // If the select returns no rows, the result is an empty list.
        return messages;
    }

    @Override
    public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
        // The label is overwritten before the delete runs, replacing the earlier check message.
        DataImportWindow.statusMessageLabel.setText("Umsatz-Daten: lösche, Status ...");
        try (final PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE))) {
            // executeUpdate gives the number of rows removed, which is boxed to Integer on return.
            final int affectedRows = preparedStatement.executeUpdate();
            return affectedRows;
        }
    }
}
