/*
 * Manages the openpositions table. SQL_CREATE is the single resource path used both by create and
 * by the version 7 step.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableOpenPositions extends AbstractTable {

    private static final String NAME = "openpositions";

    public static final String SQL_CREATE = "table/openpositions/create_statement";

    @Inject
    public TableOpenPositions(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql(SQL_CREATE));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        // Version 7 runs the create script, the same version at which notdelivered appears; all
        // other versions change nothing.
        switch (newDatabaseSchemaVersion) {
            case 7:
                execSql(getSql(SQL_CREATE));
                break;
        }
    }
}
