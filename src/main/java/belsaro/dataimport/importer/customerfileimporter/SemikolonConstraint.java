/*
 * Checks staged customer records for lines whose semicolon count is invalid, and deletes those
 * records. Before each step, the class writes a progress text to the status label of the import
 * window, but only when that static label exists. Validation runs the keyed select and creates one
 * error per returned row, showing the customer number and the line reference. Cleanup runs the
 * keyed delete and returns its row count.
 */
package belsaro.dataimport.importer.customerfileimporter;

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
 * Selects all records whose raw import line has an invalid number of semicolons.<br>
 * <br>
 * Related SQL-file: {@code select}, {@code delete}
 */
class SemikolonConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source
			.getInstance("customerimport", "semikolonconstraint");

	/**
	 * These keys are public, so code outside this class can refer to the same SQL resources.
	 */
	public static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/SemikolonConstraint/select";
	public static final String SQL_DELETE = "dataimport/customerfileimporter/constraints/SemikolonConstraint/delete";


	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		// The null check lets validation run when no window has created the label; in that case
		// the progress text is skipped.
		if(DataImportWindow.statusMessageLabel != null) {
			DataImportWindow.statusMessageLabel.setText("Kunden-Daten: überprüfe, Semikolon ...");
		}

		List<ImportMessage> messages = new ArrayList<ImportMessage>();

		try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
				ResultSet resultSet = statement.executeQuery()) {

		// The builder is reused for every row and emptied with setLength(0) before each message.
		StringBuilder msgBuilder = new StringBuilder(256);

		while (resultSet.next()) {
			String lines = resultSet.getString("lines");
			// The value column is shown in the message as the customer number, so the select must
			// put the customer number into that column.
			String value = resultSet.getString("value");

			msgBuilder.setLength(0);
			msgBuilder.append("Die Anzahl der Semikolons ist ungültig. Kundennummer: '").append(value).append("'");

			ImportError error = new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines);

			messages.add(error);
		}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {

		// The same null guard lets deletion proceed without a window.
		if(DataImportWindow.statusMessageLabel != null) {
			DataImportWindow.statusMessageLabel.setText("Kunden-Daten: lösche, Status ..." );
		}

		try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE))) {
			// The affected-row count of the delete statement is returned as the number of removed
			// records.
			return statement.executeUpdate();
		}
	}

}
