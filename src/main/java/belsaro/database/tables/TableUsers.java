/*
 * Manages the users table and exposes its column names, including the password hash and salt
 * columns.
 */
package belsaro.database.tables;

import com.google.inject.Inject;

import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.sql.SQLProvider;

public class TableUsers extends AbstractTable {

    public static final String NAME = "users";

    /**
     * The id column is named _id here, whereas prices and properties use id.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_KUNDENNUMMER = "kundennummer";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PASSWD_HASH = "passwd_hash";
    public static final String COLUMN_PASSWD_SALT = "passwd_salt";

    @Inject
    public TableUsers(DataSource dataSource, SQLProvider sqlProvider) {
        super(NAME, dataSource, sqlProvider);
    }

    @Override
    public void create() throws SQLException {
        execSql(getSql("table/users/create_statement"));
    }

    @Override
    public void updateTo(int newDatabaseSchemaVersion) throws SQLException {
        // Only version 2 runs anything, and it runs an upgrade script. No version step runs the
        // create script, so a new database gets this table only through create.
        switch (newDatabaseSchemaVersion) {
            case 2:
                execSql(getSql("table/users/upgrade_v2"));
                break;
        }
    }
}
