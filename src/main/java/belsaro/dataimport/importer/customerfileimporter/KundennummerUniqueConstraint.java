/*
 * Reports and removes customer records whose customer number occurs more than once in the import.
 * Validation runs the keyed select and turns each returned row into one error that carries the
 * duplicated value and the row's lines column. Cleanup runs the keyed delete and returns its
 * affected-row count. Both statements sit in try-with-resources blocks, so they are closed even
 * when execution fails.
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
 * Selects all records with duplicate values in field 'Kundennummer' and the
 * duplicate record data for a meaningful message.<br>
 * <br>
 * Related SQL-files: {@code select}, {@code delete}<br>
 */
class KundennummerUniqueConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source
			.getInstance("customerfileimport", "kundennummeruniqueconstraint");

	private static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/KundennummerUniqueConstraint/select";
	private static final String SQL_DELETE = "dataimport/customerfileimporter/constraints/KundennummerUniqueConstraint/delete";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();

		try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
				ResultSet resultSet = statement.executeQuery()) {

			// The builder is reused across rows and cleared at the start of each iteration.
			StringBuilder msgBuilder = new StringBuilder(256);

			while (resultSet.next()) {
				msgBuilder.setLength(0);
				// The lines column is passed to the error unchanged, so its format, for example a
				// list of several line numbers, is decided entirely by the select statement.
				String lines = resultSet.getString("lines");
				String value = resultSet.getString("value");
				msgBuilder.append("Die Kundennummer '").append(value).append("' kommt mehrfach vor");
				messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), lines));
			}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {

		try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE))) {
			// The number returned is whatever the delete statement affected; which of the
			// duplicate records it removes is defined in that SQL.
			return statement.executeUpdate();
		}
	}

}
