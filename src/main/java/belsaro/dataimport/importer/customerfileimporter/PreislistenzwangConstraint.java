/*
 * Validates the price-list-enforcement field of the staged customer records. Validation runs the
 * keyed select and raises a warning, not an error, for each returned row, naming the invalid value
 * and its lines. Cleanup runs the keyed replace statement, which rewrites values in place, and
 * always reports zero. The keys include a .sql suffix and are passed to the provider unchanged.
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
 * Selects all records where 'Preislistenzwang' holds an invalid value.<br>
 * These values are replaced; no rows are deleted, so zero is reported.<br>
 * <br>
 * Related SQL-file: {@code select.sql}, {@code replace.sql}
 */
public class PreislistenzwangConstraint implements ImportValidationConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source
			.getInstance("customerfileimport", "preislistenzwangconstraint");

	private static final String SQL_SELECT = "dataimport/customerfileimporter/constraints/PreislistenzwangConstraint/select.sql";
	private static final String SQL_REPLACE = "dataimport/customerfileimporter/constraints/PreislistenzwangConstraint/replace.sql";

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {

		List<ImportMessage> messages = new ArrayList<ImportMessage>();
		try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_SELECT));
				ResultSet resultSet = statement.executeQuery()) {
			// The builder is cleared with setLength(0) for each row, so a single buffer serves the
			// whole loop.
			StringBuilder msgBuilder = new StringBuilder(256);

			while (resultSet.next()) {
				// The value comes from column value and the line reference from column lines, so
				// the select must supply both labels.
				String value = resultSet.getString("value");
				String line = resultSet.getString("lines");

				msgBuilder.setLength(0);
				msgBuilder.append("Das Feld Preislistenzwang enthält den ungültigen Wert '").append(value).append("'.");
				// The problem is issued as a warning because the matching cleanup replaces the
				// value instead of dropping the record.
				messages.add(new ImportWarning(MESSAGE_SOURCE, msgBuilder.toString(), line));
			}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider,
			AbstractImporter.ImportPolicy importPolicy) throws SQLException {

		try (PreparedStatement statement = conn.prepareStatement(sqlProvider.getSql(SQL_REPLACE))) {
			// The update count is discarded here.
			statement.executeUpdate();
		}
		// Zero is returned in every case; for example, if the replace changes 5 rows, callers
		// still see 0, which matches the absence of any deleted rows.
		return 0;
	}

}
