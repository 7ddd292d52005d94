/*
 * Validates the price group field of the staged customer records with two keyed SQL statements
 * from the provider. Validation runs the select and builds one error per returned row, naming the
 * invalid value and the lines it came from. Cleanup runs the delete statement and returns the
 * number of rows it removed. Both statements are opened in try-with-resources blocks, so they are
 * released even when the query or the update throws.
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
 * Selects all records where 'Preisgruppe' holds an invalid value.<br>
 * These records are deleted.<br>
 * <br>
 * related SQL-file: select, delete<br>
 * <br>
 */
class PreisgruppeConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("customerfileimport",
			"preisgruppeconstraint");

	private static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/PreisgruppeConstraint/select";
	private static final String SQL_DELETE = "dataimport/customerfileimporter/constraints/PreisgruppeConstraint/delete";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();

		try (PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
				ResultSet resultSet = stmt.executeQuery()) {

			// A single builder is reused for every row and reset with setLength(0) before each
			// message is built.
			StringBuilder msgBuilder = new StringBuilder(256);

			while (resultSet.next()) {
				// The select must label its columns lines and value, otherwise getString throws
				// SQLException.
				String lines = resultSet.getString("lines");
				String value = resultSet.getString("value");

				msgBuilder.setLength(0);
				msgBuilder.append("Preisgruppe enthält den ungültigen Wert '").append(value).append("'.");
				messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines));
			}
			resultSet.close();
		}
		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {

		try (PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE))) {
			// The update count of the delete is returned directly, so callers can total removed
			// rows across constraints.
			return stmt.executeUpdate();
		}
	}

}
