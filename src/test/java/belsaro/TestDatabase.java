package belsaro;

import com.google.inject.Injector;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.jupiter.api.Assumptions;

import belsaro.database.DatabaseManager;
import belsaro.database.DatabaseModule;
import belsaro.database.tables.Table;

/**
 * Builds the injector as {@link Main} does, against the embedded H2 database or the MariaDB server
 * on 127.0.0.1 (user rptest/rptest, database from -Dtest.mysql.db, default rptest), and brings the
 * schema up to date. Tests use it with @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL}).
 * The program keeps one database for each JVM (HibernateUtil), so the build tests each database in
 * a run of its own (-Dtest.db) and the other database's cases are skipped.
 */
public final class TestDatabase
{
    public static final String H2 = "H2";
    public static final String MYSQL = "mysql";

    private static final String MYSQL_HOST = "127.0.0.1";
    private static final String MYSQL_PORT = "3306";
    private static final String MYSQL_USER = "rptest";


    private static Connection openConnection;


    private TestDatabase()
    { }


    /**
     * Points the preferences file at the database, creates Main's injector and runs
     * DatabaseManager.maintain(). Main.getInjector() returns the same injector afterwards.
     */
    public static Injector create(String databaseType) throws Exception
    {
        Assumptions.assumeTrue(databaseType.equals(System.getProperty("test.db", databaseType)),
                               "this run tests " + System.getProperty("test.db"));
        ApplicationPreferences preferences = new ApplicationPreferences();
        preferences.setDatabaseType(databaseType);
        if (MYSQL.equals(databaseType))
        {
            String name = System.getProperty("test.mysql.db", "rptest");
            preferences.setMySQLServer(MYSQL_HOST);
            preferences.setMySQLPort(MYSQL_PORT);
            preferences.setMySQLUser(MYSQL_USER);
            preferences.setMySQLPassword(MYSQL_USER);
            preferences.setMySQLDBName(name);
            try (Connection conn = DriverManager.getConnection("jdbc:mysql://" + MYSQL_HOST + ":" + MYSQL_PORT + "/?useSSL=false", MYSQL_USER, MYSQL_USER))
            {
                conn.createStatement().execute("CREATE DATABASE IF NOT EXISTS `" + name + "`");
            }
        }

        Method createInjector = Main.class.getDeclaredMethod("createInjector");
        createInjector.setAccessible(true);
        createInjector.invoke(null);
        Injector injector = Main.getInjector();
        // Held open so that H2 keeps the database open between the program's connections
        openConnection = injector.getInstance(DataSource.class).getConnection();
        injector.getInstance(DatabaseManager.class).maintain();
        return injector;
    }


    /**
     * Deletes every row of every table of the schema.
     */
    public static void clear(Injector injector) throws SQLException
    {
        for (Table table : injector.getInstance(DatabaseModule.TableSet.class))
        {
            table.reset();
        }
    }
}
