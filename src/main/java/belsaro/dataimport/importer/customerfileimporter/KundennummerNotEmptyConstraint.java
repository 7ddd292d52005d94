/*
 * Finds staged customer records that have no customer number, reports them and removes them.
 * Validation runs the keyed select and emits one identical error per returned row, tagged with
 * that row's line. Cleanup runs the keyed delete and returns how many rows it removed. Both
 * statements are closed in finally blocks, so a failing query or update still releases them.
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
 * Selects all records without a 'Kundennummer'.<br>
 * These records are to be deleted.<br>
 * <br>
 * Related SQL-file: {@code select}, {@code delete}<br>
 * <br>
 */
class KundennummerNotEmptyConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source
			.getInstance("customerfileimport", "kundennummernotemptyconstraint");

	private static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/KundennummerNotEmptyConstraint/select";
	private static final String SQL_DELETE = "dataimport/customerfileimporter/constraints/KundennummerNotEmptyConstraint/delete";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();

		PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
		try {
			ResultSet resultSet = stmt.executeQuery();

			// The text is the same for every row, so it is created once outside the loop and only
			// the line reference differs between errors.
			String msg = "Keine Kundennummer vorhanden (Pflichtfeld)";

			while (resultSet.next()) {
				// The select must supply a column labelled line.
				String line = resultSet.getString("line");
				messages.add(new ImportError(MESSAGE_SOURCE, msg, line));
			}
			resultSet.close();
			return messages;
		} finally {
			// Under JDBC, closing the statement also closes its open result set, which covers the
			// case where the loop throws before the explicit close.
			stmt.close();
		}
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {

		PreparedStatement stmt = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE));
		try {
			return stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}

}
