/*
 * Reports and removes imported rows without a Preis1 value, using a select and a delete statement
 * looked up by key in the SQLProvider. validateConstraint emits one ImportError per row the select
 * returns, located by its "line" column. deleteRowsViolatingThisConstraint returns the delete's
 * update count. Neither method calls the other, so the caller fixes their order.
 */
package belsaro.dataimport.importer.pricefileimporter;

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

class Preis1SetConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("priceimport",
			"preis1setconstraint");

	private static final String SQL_SELECT_EMPTY_PREIS1_ROW_LINES = "dataimport/pricefileimporter/constraints/preis1/select_null_or_empty_price1_rows";
	private static final String SQL_DELETE_ROWS_WITHOUT_PRICE1 = "dataimport/pricefileimporter/constraints/preis1/delete_rows_without_price1";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();

		// The statement is created before the try and then handed to it as a resource, so it is
		// closed together with the result set even when executeQuery throws.
		PreparedStatement preparedStatement = conn.prepareStatement(
				sqlProvider.getSql(SQL_SELECT_EMPTY_PREIS1_ROW_LINES));
		// The text is fixed because the select supplies only the line, so the errors differ by
		// location alone.
		String message = "Preis1 ist leer";

		try (PreparedStatement statement = preparedStatement; ResultSet resultSet = statement.executeQuery()) {
			while(resultSet.next()) {
				String line = resultSet.getString("line");

				messages.add(new ImportError(MESSAGE_SOURCE, message, line));
			}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
		try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_ROWS_WITHOUT_PRICE1))) {
			int affectedRows = statement.executeUpdate();
			return affectedRows;
		}
	}

}
