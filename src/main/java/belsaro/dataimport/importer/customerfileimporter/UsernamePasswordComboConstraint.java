/*
 * Reports staged customer records that have a username without a password, or the reverse, and
 * removes them through a keyed delete statement. Validation reads username, password and lines
 * from each row of the keyed select. It emits a warning only when exactly one of the two
 * credentials is null, so rows where both or neither are present produce nothing. Cleanup returns
 * the affected-row count, and both methods close their statement in a finally block.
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
 * Reports records where a username is given without a password
 * or the other way around.<br>
 * These records are ignored in the import.<br>
 * <br>
 * related SQL-files: select, delete<br>
 * <br>
 *
 */
public class UsernamePasswordComboConstraint implements ImportValidationConstraint {

	/**
	 * This is an instance field rather than a static one, so the source is fetched each time a
	 * constraint object is created.
	 */
	private ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("customerfileimport",
			"usernamepasswordcomboconstraint");

	/**
	 * The SQL keys are public constants, so other code can reach the same resources.
	 */
	public static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/UsernamePasswordComboConstraint/select";
	public static final String SQL_DELETE = "dataimport/customerfileimporter/constraints/UsernamePasswordComboConstraint/delete";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();
		PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
		try {
		ResultSet resultSet = preparedStatement.executeQuery();

		while (resultSet.next()) {
			String username = resultSet.getString("username");
			String password = resultSet.getString("password");
			String lines = resultSet.getString("lines");

			ImportMessage message = null;

			// Only SQL NULL counts as missing, and an empty string counts as present; for example,
			// username abc with password NULL gives the first warning.
			if (username != null && password == null) {
				message = new ImportWarning(MESSAGE_SOURCE,
						"Benutzername vorhanden aber kein Passwort angegeben. Benutzer wird ignoriert.", lines);
			} else if (username == null && password != null) {
				message = new ImportWarning(MESSAGE_SOURCE,
						"Kein Benutzername zum Passwort angegeben. Benutzer wird ignoriert.", lines);
			}

			// A null message means both fields are set or both are null, so that row is passed
			// over even though the select returned it.
			if (message != null) {
				messages.add(message);
			}
		}

		return messages;
		} finally {
			// The finally block runs after the return value is computed, so the statement is
			// closed on normal return and on exception.
			preparedStatement.close();
		}
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {

		PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE));
		try {
			// The delete's update count is returned as the number of removed records.
			return preparedStatement.executeUpdate();
		} finally {
			preparedStatement.close();
		}
	}

}
