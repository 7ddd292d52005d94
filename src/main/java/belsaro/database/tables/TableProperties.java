/*
 * Manages the _properties table, with id, key and value columns. The table is built only by
 * create, since updateTo does nothing.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableProperties extends AbstractTable {

    /**
     * The table name starts with an underscore, while the resource path used by create uses
     * "properties" without it.
     */
    public static final String NAME = "_properties";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    @Inject
    public TableProperties(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/properties/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
    }
}
