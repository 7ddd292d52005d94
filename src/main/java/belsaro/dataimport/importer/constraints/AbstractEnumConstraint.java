/*
 * Flags rows whose column value is not in a fixed set of allowed strings. The constructor
 * prebuilds two SQL fragments: a comma-separated list of single-quoted options and an optional
 * null clause. Each method fills a provider-supplied template with String.format. The select
 * yields one error per offending value with its input lines, and the delete removes the offending
 * rows directly.
 */
package belsaro.dataimport.importer.constraints;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportValidationConstraint;
import belsaro.dataimport.messages.ImportError;
import belsaro.dataimport.messages.ImportMessage;

public abstract class AbstractEnumConstraint implements ImportValidationConstraint {

	public static final String SQL_SELECT = "dataimport/constraints/abstractenumconstraint/select";
	public static final String SQL_DELETE = "dataimport/constraints/abstractenumconstraint/delete";

	private ImportMessage.Source source;
	private String tableName;
	private String columnName;
	private String humanReadableColumnName;
	/**
	 * Already-quoted list, e.g. {"A", "B"} becomes 'A','B', ready to drop into an IN-style clause
	 * of the template.
	 */
	private String options;
	/**
	 * Holds a SQL fragment rather than a flag: "" when null is allowed, otherwise " OR <column> IS
	 * NULL" so null values also count as violations.
	 */
	private String nullAllowed;
	private Function<String, String> addQuotesFunction;

	public AbstractEnumConstraint(@NotNull ImportMessage.Source source, @NotNull String tableName, @NotNull String columnName, @NotNull String humanReadableColumnName,
								  @NotNull String[] options, @NotNull boolean nullAllowed) {
		// Must be assigned before joinOptions runs in the constructor, since joinOptions applies
		// it to every option.
		addQuotesFunction = new Function<String, String>() {
			@Override
			public String apply(String s) {
				// Sized for the value plus the two surrounding quote characters.
				return new StringBuilder(s.length() + 2).append("'").append(s).append("'").toString();
			}
		};

		this.source = source;
		this.tableName = tableName;
		this.columnName = columnName;
		this.humanReadableColumnName = humanReadableColumnName;
		this.options = joinOptions(options);
		this.nullAllowed = nullAllowed ? "" : String.format(" OR %s IS NULL", columnName);
	}

	private String joinOptions(String[] options) {
		return Joiner.on(",").join(Iterables.transform(Arrays.asList(options), addQuotesFunction));
	}

	@Override
	public List<ImportMessage> validateConstraint(Connection conn, SQLProvider sqlProvider) throws SQLException {
		String sqlTemplate = sqlProvider.getSql(SQL_SELECT);
		// The argument order column, table, column, options, null clause must match the
		// placeholder order in the select template.
		String sql = String.format(sqlTemplate, columnName, tableName, columnName, options, nullAllowed);
		List<ImportMessage> messages = new ArrayList<>();

		try (PreparedStatement statement = conn.prepareStatement(sql);
			 ResultSet resultSet = statement.executeQuery()) {
			while (resultSet.next()) {
				String value = resultSet.getString("value");
				String lines = resultSet.getString("lines");
				// The value is reported as read, so a null value shows up in the message as the
				// text null.
				String msg = String.format("Spalte '%s' enthält den ungültigen Wert '%s'", humanReadableColumnName, value);

				messages.add(new ImportError(source, msg, lines));
			}
		}

		return messages;
	}

	@Override
	public Integer deleteRowsViolatingThisConstraint(Connection conn, SQLProvider sqlProvider, AbstractImporter.ImportPolicy importPolicy) throws SQLException {
		String sqlTemaplte = sqlProvider.getSql(SQL_DELETE);
		// The delete template takes one fewer argument than the select: table, column, options,
		// null clause.
		String sql = String.format(sqlTemaplte, tableName, columnName, options, nullAllowed);
		try (PreparedStatement statement = conn.prepareStatement(sql)) {
			return statement.executeUpdate();
		}
	}

}
