/*
 * Reports and deletes rows whose given column is empty, as defined by the provider-supplied select
 * and delete templates. Table and column names are filled into both templates with String.format.
 * The select yields one error per result row with its input lines, and the delete returns the
 * update count.
 */
package belsaro.dataimport.importer.constraints;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.messages.ImportError;
import belsaro.dataimport.messages.ImportMessage;

public abstract class AbstractNotEmptyConstraint implements ImportValidationConstraint {

	public static final String SQL_SELECT = "dataimport/constraints/abstractnotemptyconstraint/select";
	public static final String SQL_DELETE = "dataimport/constraints/abstractnotemptyconstraint/delete";

	private ImportMessage.Source source;
	private String tableName;
	private String columnName;
	private String humanReadableColumnName;
	/**
	 * Built once in the constructor because the text names only the column and is identical for
	 * every offending row.
	 */
	private final String msg;

	public AbstractNotEmptyConstraint(@NotNull ImportMessage.Source source, @NotNull String tableName, @NotNull String columnName, @NotNull String
			humanReadableColumnName) {
		this.source = source;
		this.tableName = tableName;
		this.columnName = columnName;
		this.humanReadableColumnName = humanReadableColumnName;
		msg = String.format("Spalte '%s' ist leer", this.humanReadableColumnName);
	}

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
		String sqlTemplate = sqlProvider.getSql(SQL_SELECT);
		// The template must take exactly table then column, in that order.
		String sql = String.format(sqlTemplate, tableName, columnName);
		List<ImportMessage> messages = new ArrayList<>();

		try (PreparedStatement statement = conn.prepareStatement(sql);
				ResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				String lines = resultSet.getString("lines");
				// Every error shares the same precomputed text; only the line list differs between
				// rows.
				messages.add(new ImportError(source, msg, lines));
			}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
		String sqlTemplate = sqlProvider.getSql(SQL_DELETE);
		// The same two arguments as the select, so both templates must agree on placeholder order.
		String sql = String.format(sqlTemplate, tableName, columnName);
		try (PreparedStatement statement = conn.prepareStatement(sql)) {
			return statement.executeUpdate();
		}
	}
}
