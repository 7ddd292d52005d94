/*
 * Checks the customer group field of the staged import records using two SQL statements that the
 * provider looks up by key. Validation runs the select query and turns each returned row into an
 * error that names the offending value and its import line. Cleanup runs the replace statement and
 * returns its update count. The class keeps no state between calls, so the messages describe the
 * data only as it stood when validation ran.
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

/**
 * Selects all records where 'Kundengruppe' holds an invalid value.<br>
 * These invalid values are replaced.<br>
 * <br>
 * Related SQL-file: {@code select}, {@code replace}
 */
class KundengruppeConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source
			.getInstance("customerfileimport", "kundengruppeconstraint");

	private static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/KundengruppeConstraint/select";
	private static final String SQL_REPLACE = "dataimport/customerfileimporter/constraints/KundengruppeConstraint/replace";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();
		try (PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
				ResultSet resultSet = stmt.executeQuery()) {

			// One builder is reused for every row and cleared with setLength(0) first, so a
			// previous message never leaks into the next one.
			StringBuilder msgBuilder = new StringBuilder(256);
			while (resultSet.next()) {
				// The select must expose columns labelled line and value, because JDBC throws
				// SQLException for an unknown column label.
				String line = resultSet.getString("line");
				String value = resultSet.getString("value");

				msgBuilder.setLength(0);
				msgBuilder.append("Kundengruppe enthält den ungültigen Wert '").append(value).append("'.");
				messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
			}
		}
		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_REPLACE))) {
			// The returned count is the number of rows the replace statement changed, although the
			// interface method is named for deletion.
			return stmt.executeUpdate();
		}
	}

}
