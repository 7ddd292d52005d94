/*
 * Reports and deletes rows whose column does not hold a number, as defined by the
 * provider-supplied select and delete templates. The constructor turns the nullAllowed flag into a
 * SQL fragment that is appended to the condition, so null also counts as invalid when nulls are
 * disallowed. Each select row becomes one error carrying the offending value and its input lines.
 */
package belsaro.dataimport.importer.constraints;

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

public abstract class AbstractNumberConstraint implements ImportValidationConstraint {

	public static final String SQL_SELECT = "dataimport/constraints/AbstractNumberConstraint/select";
	public static final String SQL_DELETE = "dataimport/constraints/AbstractNumberConstraint/delete";

	private ImportMessage.Source source;
	private String table;
	private String columnName;
	private String humanReadableColumnName;
	/**
	 * Holds a SQL fragment, not a flag: "" when null is allowed, otherwise " OR <column> IS NULL".
	 */
	private String nullAllowed;

	public AbstractNumberConstraint(ImportMessage.Source source, String table, String columnName, String humanReadableColumnName, boolean nullAllowed) {
		this.source = source;
		this.table = table;
		this.columnName = columnName;
		this.humanReadableColumnName = humanReadableColumnName;
		this.nullAllowed = nullAllowed ? "" : String.format(" OR %s IS NULL", columnName);
	}

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
		String sqlTemplate = sqlProvider.getSql(SQL_SELECT);
		// The column name appears twice, presumably once for the selected value and once in the
		// condition, followed by table and null clause; the order must match the template.
		String sql = String.format(sqlTemplate, columnName, table, columnName, nullAllowed);
		List<ImportMessage> messages = new ArrayList<>();

		try (PreparedStatement statement = conn.prepareStatement(sql);
				ResultSet resultSet = statement.executeQuery()) {

			while (resultSet.next()) {
				String lines = resultSet.getString("lines");
				String value = resultSet.getString("value");
				// The message names the column and the offending value so the user can see what
				// failed to read as a number.
				String msg = String.format("Spalte '%s' enthält den ungültigen Wert '%s' (Zahl erwartet)", humanReadableColumnName, value);

				messages.add(new ImportError(source, msg, lines));
			}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
		String sqlTemplate = sqlProvider.getSql(SQL_DELETE);
		// The delete template takes table, column and the null clause, so nulls are removed
		// exactly when validation flags them.
		String sql = String.format(sqlTemplate, table, columnName, nullAllowed);
		try (PreparedStatement statement = conn.prepareStatement(sql)) {
			return statement.executeUpdate();
		}
	}

}
