/*
 * Manages the positions table, which is created at schema version 10 and changed by upgrade
 * scripts at versions 12 and 13.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TablePositions extends AbstractTable {

    private static final String NAME = "positions";

    @Inject
    public TablePositions(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/positions/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        // Unlike orders, positions has no version 11 step. Versions 12 and 13 each run one script,
        // and every other version is ignored.
        if (newDatabaseSchemaVersion == 10) {
            execSql(getSql("table/positions/create_statement"));
        } else if (newDatabaseSchemaVersion == 12) {
            execSql(getSql("table/positions/upgrade_v12"));
        } else if (newDatabaseSchemaVersion == 13) {
            execSql(getSql("table/positions/upgrade_v13"));
        }
    }

}
