/*
 * Assembles a parameterised SELECT or DELETE statement for one table from collected equality and
 * date-range conditions, an optional column list and a row limit, then prepares it on a JDBC
 * connection. The adders record conditions and return the builder for chaining. buildSql turns
 * them into SQL text while filling the arguments list in placeholder order, and build binds those
 * arguments by position. Because buildSql clears and refills arguments, getArguments matches only
 * the most recent buildSql call.
 */
package belsaro.utils.sql;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class SqlStatementBuilder {

    /**
     * Keyword prefix written before the table name; DELETE carries FROM itself, while SELECT gets
     * its column list and FROM from appendSelectStatement.
     */
    public enum StatementType {

        SELECT("SELECT"), DELETE("DELETE FROM");
        private String sqlRepr;

        StatementType(String sqlRepr) {
            this.sqlRepr = sqlRepr;
        }

        @Override
        public String toString() {
            return sqlRepr;
        }
    }

    /**
     * One column=? test; its operator is written between it and the next equality condition, not
     * before it.
     */
    private static class EqualsConstraint {

        private SqlOperator operator = SqlOperator.AND;
        private String column;
        private String value;

        private EqualsConstraint(String column, String value, SqlOperator operator) {
            this.column = column;
            this.value = value;
            this.operator = operator;
        }
    }

    /**
     * Inclusive BETWEEN range on one column; both ends are bound at day precision.
     */
    private static class DateRangeConstraint {

        private String column;
        private Date from;
        private Date until;

        private DateRangeConstraint(String column, Date from, Date until) {
            this.column = column;
            this.from = from;
            this.until = until;
        }

        public String getColumn() {
            return column;
        }

        public Date getFrom() {
            return from;
        }

        public Date getUntil() {
            return until;
        }
    };

    private StatementType statementType;
    private String tableName;
    /**
     * Bound values in placeholder order, rebuilt by every buildSql call.
     */
    private List<String> arguments;
    private List<EqualsConstraint> equalsConstraints;
    private List<DateRangeConstraint> dateRangeConstraints;
    private Optional<Integer> limit = Optional.absent();
    /**
     * Stays null until selectColumns is first called; null or empty means SELECT *.
     */
    private List<String> selectedColumns = null;

    public SqlStatementBuilder(StatementType statementType, String tableName) {
        this.statementType = statementType;
        this.tableName = tableName;
        arguments = new ArrayList();
        equalsConstraints = new ArrayList();
        dateRangeConstraints = new ArrayList();
    }

    public SqlStatementBuilder addEqualsConstraint(String column, String value, SqlOperator operator) {
        equalsConstraints.add(new EqualsConstraint(column, value, operator));
        return this;
    }

    public SqlStatementBuilder addDateRangeConstraint(String column, Date from, Date until) {
        // Both ends are required because each is formatted and bound as a BETWEEN argument.
        if (from == null || until == null) {
            throw new IllegalArgumentException("From and until have to be != null to form a date range constraint");
        }
        dateRangeConstraints.add(new DateRangeConstraint(column, from, until));
        return this;
    }

    public SqlStatementBuilder limitTo(int limit) {
        // A later call replaces the earlier limit; zero or below is accepted here but produces no
        // LIMIT clause.
        this.limit = Optional.of(limit);
        return this;
    }

    public SqlStatementBuilder selectColumns(String... columns) {
        // Calls accumulate, so selectColumns("a") then selectColumns("b") yields a,b; duplicates
        // are kept.
        if (this.selectedColumns == null) {
            this.selectedColumns = new ArrayList<String>(columns.length);
        }
        this.selectedColumns.addAll(Arrays.asList(columns));
        return this;
    }

    protected String buildSql() {
        // Cleared so that a repeated build does not append a second copy of the values.
        arguments.clear();
        StringBuilder queryBuilder = new StringBuilder(1024);
        switch (statementType) {
            case SELECT:
                appendSelectStatement(queryBuilder);
                break;
            case DELETE:
                appendDeleteStatement(queryBuilder);
        }

        queryBuilder.append(tableName);

        final boolean hasDateConstraints = dateRangeConstraints.size() > 0;
        final boolean hasEqualsConstraints = equalsConstraints.size() > 0;

        if (hasEqualsConstraints || hasDateConstraints) {
            queryBuilder.append(" WHERE");
        }

        if (hasEqualsConstraints) {
            Iterator<EqualsConstraint> it = equalsConstraints.iterator();
            EqualsConstraint previous = null;
            while (it.hasNext()) {
                EqualsConstraint ec = it.next();
                if (previous != null && ec != null) {
                    // With x added with OR and then y with AND, this yields x=? OR y=?; the last
                    // constraint's operator is never written.
                    queryBuilder.append(" ").append(previous.operator.toString());
                }
                queryBuilder.append(" ").append(ec.column).append("=?");
                arguments.add(ec.value);
                previous = ec;
            }
        }
        if (hasDateConstraints) {
            // Equality and date conditions are always joined by AND, whatever operators are
            // stored.
            if (hasEqualsConstraints) {
                queryBuilder.append(" AND");
            }
            // Only the day is bound, so any time of day in from or until is dropped before
            // TIMESTAMP converts it.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            boolean firstDateConstraint = true;
            for (DateRangeConstraint drc : dateRangeConstraints) {
                // several date ranges are joined with AND
                if (!firstDateConstraint) {
                    queryBuilder.append(" AND");
                }
                firstDateConstraint = false;
                queryBuilder.append(" ").append(drc.getColumn()).append(" BETWEEN TIMESTAMP(?) AND TIMESTAMP(?)");
                arguments.add(dateFormat.format(drc.getFrom()));
                arguments.add(dateFormat.format(drc.getUntil()));
            }
        }

        if (limit.isPresent()) {
            int limit = this.limit.get();
            if (limit > 0) {
                queryBuilder.append(" LIMIT ").append(limit);
            }
        }

        queryBuilder.append(";");

        return queryBuilder.toString();
    }

    private void appendDeleteStatement(StringBuilder queryBuilder) {
        queryBuilder.append(statementType.toString()).append(" ");
    }

    private void appendSelectStatement(StringBuilder queryBuilder) {
        String columns;
        if (selectedColumns == null || selectedColumns.size() == 0) {
            columns = "*";
        } else {
            columns = Joiner.on(',').join(selectedColumns);
        }
        queryBuilder.append(statementType.toString()).append(" ").append(columns).append(" FROM ");
    }

    protected List<String> getArguments() {
        return arguments;
    }

    /**
     * Example: SELECT on t with column a, x added with AND, then y, and limitTo(5) prepares SELECT
     * a FROM t WHERE x=? AND y=? LIMIT 5; and binds the two values at positions 1 and 2. The
     * caller owns the returned statement.
     */
    public PreparedStatement build(Connection databaseConnection) throws SQLException {
        String sql = buildSql();
        List<String> args = getArguments();

        PreparedStatement ps = databaseConnection.prepareStatement(sql);

        // JDBC parameters are 1-based, hence i + 1; every value, including the formatted dates, is
        // bound with setString.
        for (int i = 0; i < args.size(); i++) {
            ps.setString(i + 1, args.get(i));
        }
        return ps;
    }
}
