/*
 * Manages the articles table, creating it from its create script and applying upgrade scripts at
 * particular schema versions.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableArticles extends AbstractTable {

    private static final String NAME = "articles";

    @Inject
    public TableArticles(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/articles/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        // Only versions 4 and 15 do anything: version 4 creates the table, version 15 runs its
        // upgrade script, and every other version is ignored.
        switch (newDatabaseSchemaVersion) {
            case 4:
                execSql(getSql("table/articles/create_statement"));
                break;
            case 15:
                execSql(getSql("table/articles/upgrade_v15"));
                break;
        }
    }

}
