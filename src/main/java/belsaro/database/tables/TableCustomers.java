/*
 * Manages the customers table, whose create script also serves as its version 5 schema step.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableCustomers extends AbstractTable {

    private static final String NAME = "customers";

    public static final String SQL_CREATE_STATEMENT = "table/customers/create_statement";
    public static final String SQL_UPGRADE_STATEMENT = "table/customers/upgrade_v13";


    @Inject
    public TableCustomers(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/customers/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        // Version 5 creates the table and any other version leaves it unchanged. A database
        // starting at an earlier version therefore gains the table only when step 5 is applied.
        switch (newDatabaseSchemaVersion) {
            case 5:
                execSql(getSql("table/customers/create_statement"));
                break;
        }
    }
}
