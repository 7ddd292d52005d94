/*
 * Base for tables that share one DataSource and one SQLProvider. Each operation opens its own
 * connection, runs one statement and closes that connection. Subclasses implement create and
 * updateTo by fetching named SQL through getSql and running it with execSql. reset, drop and
 * exists work from the table name alone.
 */
package belsaro.database.tables;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public abstract class AbstractTable implements Table {

    private String name;
    private DataSource dataSource;
    private SQLProvider sqlProvider;

    protected AbstractTable(String name, DataSource dataSource, SQLProvider sqlProvider) {
        this.name = name;
        this.dataSource = dataSource;
        this.sqlProvider = sqlProvider;
    }

    @Override
    public String getName() {
        return name;
    }

    protected String getSql(String name) {
        return sqlProvider.getSql(name);
    }

    @Override
    public void reset() throws SQLException {
        try (Connection conn = dataSource.getConnection()) {
            // Deletes every row but keeps the table. The name is placed into the SQL text rather
            // than bound as a parameter.
            conn.prepareStatement(String.format("DELETE FROM %s;", name)).execute();
        }
    }

    @Override
    public void drop() throws SQLException {
        try (Connection conn = dataSource.getConnection()) {
            conn.prepareStatement("DROP TABLE " + name + ";")
                    .execute();
        }
    }

    @SuppressWarnings("all")
    @Override
    public boolean exists() throws SQLException {
        try (Connection conn = dataSource.getConnection()) {
            DatabaseMetaData dbm = conn.getMetaData();
            // Null catalog, schema and type arguments leave those unfiltered, so a table with this
            // name in any schema counts as existing.
            ResultSet tables = dbm.getTables(null, null, name, null);

            return tables.next();
        }
    }

    protected void execSql(String sql) throws SQLException {
        try (Connection conn = dataSource.getConnection()) {
            conn.prepareStatement(sql).execute();
        }
    }

    protected DataSource getDataSource() {
        return dataSource;
    }

    protected SQLProvider getSqlProvider() {
        return sqlProvider;
    }
}
