/*
 * Manages the devicestatus table, which is built either directly or as the version 6 schema step.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableDeviceStatus extends AbstractTable {

    private static final String NAME = "devicestatus";
    private static final String SQL_CREATE_STATEMENT = "table/devicestatus/create_statement";

    @Inject
    public TableDeviceStatus(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/devicestatus/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        // Only version 6 runs anything. It executes the same create script as create(), so the
        // table first appears at that version, and other versions do nothing.
        switch (newDatabaseSchemaVersion) {
            case 6:
                execSql(getSql("table/devicestatus/create_statement"));
                break;
        }
    }
}
