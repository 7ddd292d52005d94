/*
 * Reports and removes imported rows whose ab_menge values have an invalid format, using a select
 * and a delete statement looked up by key in the SQLProvider. validateConstraint turns each row
 * the select returns into one ImportError carrying that row's "line" and "column" values.
 * deleteRowsViolatingThisConstraint runs the delete and returns its update count. Neither method
 * calls the other, so the caller decides whether the messages are gathered before the rows are
 * removed.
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

class AbMengeFormatConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("priceimport",
			"abmengeformatconstraint");

	private static final String	SQL_SELECT_ABMENGE_WITH_WRONG_FORMAT = "dataimport/pricefileimporter/constraints/abmenge/select_abmenge_with_wrong_format";
	private static final String SQL_DELETE_MALFORMED_ABMENGEN = "dataimport/pricefileimporter/constraints/abmenge/delete_malformed_abmengen";

	/**
	 * Reports every ab_menge value whose format is invalid.
	 *
	 * @see ImportValidationConstraint#validateConstraint(Connection, SQLProvider)
	 */
	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();
		StringBuilder msgBuilder = new StringBuilder(256);

		try (PreparedStatement preparedStatement = conn.prepareStatement(
				sqlProvider.getSql(SQL_SELECT_ABMENGE_WITH_WRONG_FORMAT));
				ResultSet resultSet = preparedStatement.executeQuery()) {
			while(resultSet.next()) {
				String line = resultSet.getString("line");
				String column = resultSet.getString("column");

				// The shared builder is cleared for each row so a message never carries text from
				// the previous row. For column "X" the text is "Spalte 'X' hat ein ungültiges
				// Format.", and a SQL NULL column is appended as "null".
				msgBuilder.setLength(0);
				msgBuilder.append("Spalte '").append(column).append("' hat ein ungültiges Format.");

				messages.add(new ImportError(MESSAGE_SOURCE, msgBuilder.toString(), line));
			}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
		try (PreparedStatement preparedStatement = conn.prepareStatement(sqlProvider.getSql(SQL_DELETE_MALFORMED_ABMENGEN))) {
			// The driver's update count is returned boxed as an Integer.
			int affectedRows = preparedStatement.executeUpdate();
			return affectedRows;
		}
	}

}
