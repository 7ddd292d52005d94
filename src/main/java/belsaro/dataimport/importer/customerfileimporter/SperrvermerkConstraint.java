/*
 * Validates the blocking-note field of the staged customer records. Validation runs the keyed
 * select and emits one error per returned row, naming the invalid value and its lines. Cleanup
 * runs the keyed delete and returns the number of removed rows. Statements are closed in finally
 * blocks rather than try-with-resources, so each method releases its statement on success and on
 * SQLException alike.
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
 * Selects all records where 'Sperrvermerk' holds an invalid value.<br>
 * These records are deleted.<br>
 * <br>
 * Related SQL-file: {@code select}, {@code delete}<br>
 * <br>
 */
class SperrvermerkConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("customerfileimport",
			"sperrvermerkconstraint");

	private static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/SperrvermerkConstraint/select";
	private static final String SQL_DELETE = "dataimport/customerfileimporter/constraints/SperrvermerkConstraint/delete";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
		
		List<ImportMessage> messages = new ArrayList<ImportMessage>();
		
		PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
		try {
			// The result set is not a resource of this try, but closing the statement in the
			// finally block also closes it under JDBC if the loop throws.
			ResultSet resultSet = stmt.executeQuery();
			
			// One builder serves all rows; setLength(0) clears it before each message.
			StringBuilder msgBuilder = new StringBuilder(256);
			while (resultSet.next()) {
				// The select must label its columns lines and value.
				String lines = resultSet.getString("lines");
				String value = resultSet.getString("value");
				
				msgBuilder.setLength(0);
				msgBuilder.append("Sperrvermerk enthält den ungültigen Wert '").append(value).append("'.");
				messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines));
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

		PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE));
		try {
			// The return value is evaluated before the finally block closes the statement, so the
			// update count is still delivered.
			return stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

}
