/*
 * Manages the devices table, which enters the schema at version 12 through its create script.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableDevices extends AbstractTable {

    public static final String NAME = "devices";

    private static final String SQL_CREATE_STATEMENT = "table/devices/create_statement";

    @Inject
    public TableDevices(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/devices/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        // Version 12 is the only case handled. Calling updateTo with any other number is a no-op,
        // so callers can pass every version in turn.
        switch (newDatabaseSchemaVersion) {
            case 12:
                execSql(getSql("table/devices/create_statement"));
                break;
        }
    }
}
