/*
 * Manages the notdelivered table. SQL_CREATE is the single resource path used both by create and
 * by the version 7 step.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableNotDelivered extends AbstractTable {

    public static final String NAME = "notdelivered";

    public static final String SQL_CREATE = "table/notdelivered/create_statement";

    @Inject
    public TableNotDelivered(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql(SQL_CREATE));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        // Version 7 runs the create script, the same version at which openpositions appears; all
        // other versions change nothing.
        switch (newDatabaseSchemaVersion) {
            case 7:
                execSql(getSql(SQL_CREATE));
                break;
        }
    }
}
