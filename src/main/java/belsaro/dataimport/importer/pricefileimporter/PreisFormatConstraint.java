/*
 * Reports and removes imported rows whose price values have an invalid format, using a select and
 * a delete statement fetched by key from the SQLProvider. Each row of the select yields one
 * ImportError that holds its "line" and a message naming the column and the rejected value. The
 * delete returns how many rows it changed. Neither method calls the other, so the caller decides
 * whether rows are reported before they are removed.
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

class PreisFormatConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("priceimport",
			"priceformatconstraint");

	private static final String	SQL_SELECT_PRICES_WITH_WRONG_FORMAT = "dataimport/pricefileimporter/constraints/preisformat/select_prices_with_wrong_format";
	private static final String SQL_DELETE_MALFORMED_PRICES = "dataimport/pricefileimporter/constraints/preisformat/delete_malformed_prices";

	/**
	 * Reports every price value whose format is invalid.
	 *
	 * @see ImportValidationConstraint#validateConstraint(Connection, SQLProvider)
	 */
	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();
		StringBuilder msgBuilder = new StringBuilder(256);

		try (PreparedStatement preparedStatement = conn.prepareStatement(
				sqlProvider.getSql(SQL_SELECT_PRICES_WITH_WRONG_FORMAT));
				ResultSet resultSet = preparedStatement.executeQuery()) {
			while(resultSet.next()) {
				String line = resultSet.getString("line");
				String value = resultSet.getString("value");
				String column = resultSet.getString("column");

				// The builder is reset for each row so messages do not accumulate. For column "X"
				// and value "1,2,3" the text is "Spalte 'X' hat ein ungültiges Format: '1,2,3'.",
				// and SQL NULLs are appended as "null".
				msgBuilder.setLength(0);
				msgBuilder.append("Spalte '").append(column).append("' hat ein ungültiges Format: '").append(value)
				.append("'.");

				messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
			}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
		// The count is captured inside the try and returned only after the statement has been
		// closed.
		int affectedRows;
		try (PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_PRICES))) {
			affectedRows = preparedStatement.executeUpdate();
		}
		return affectedRows;
	}

}
