/*
 * Manages the ig_preise table. create runs its create script, while updateTo ignores every version
 * number, so the table is only ever built by create.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableIgPreise extends AbstractTable {

    private static final String NAME = "ig_preise";

    @Inject
    public TableIgPreise(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/ig_preise/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
    }
}
