/*
 * Validates the language-code field of the staged customer records. Validation runs the keyed
 * select and raises a warning for each returned row, naming the invalid value and its lines.
 * Cleanup runs the keyed replace statement, which corrects values in place, and returns its update
 * count. Each statement is closed in a finally block, so it is released when execution fails as
 * well.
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
import belsaro.dataimport.messages.ImportMessage;
import belsaro.dataimport.messages.ImportWarning;

/**
 * Selects all records where 'Sprachkennzeichen' holds an invalid value.<br>
 * These invalid values are replaced.<br>
 * <br>
 * Related SQL-file: select, replace<br>
 * <br>
 */
class SprachkennzeichenConstraint implements ImportValidationConstraint {


	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("customerfileimport",
			"sprachkennzeichenconstraint");

	private static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/SprachkennzeichenConstraint/select";
	private static final String SQL_REPLACE = "dataimport/customerfileimporter/constraints/SprachkennzeichenConstraint/replace";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();

		PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
		try {
			// If an exception escapes the loop, the explicit close is skipped, but closing the
			// statement in finally also closes this result set under JDBC.
			ResultSet resultSet = stmt.executeQuery();

			StringBuilder msgBuilder = new StringBuilder(256);

			while (resultSet.next()) {
				String lines = resultSet.getString("lines");
				String value = resultSet.getString("value");

				msgBuilder.setLength(0);
				msgBuilder.append("Sprachkennzeichen enthält den ungültigen Wert '").append(value).append("'.");
				// The problem is only a warning, because cleanup replaces the value and keeps the
				// record.
				messages.add(new ImportWarning(MESSAGE_SOURCE, msgBuilder.toString(), lines));
			}
			resultSet.close();
		} finally {
			stmt.close();
		}
		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {

		PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_REPLACE));
		try {
			// This is the count of rows the replace changed, not of rows deleted; for example, 3
			// corrected language codes yield 3.
			return stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

}
