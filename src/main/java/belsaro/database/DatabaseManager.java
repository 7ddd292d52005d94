/*
 * Keeps the database schema in step with the version the software ships with. maintain compares
 * the version stored under database_version in the properties table with the one from
 * ApplicationProperties. A stored value of -1 (no properties table, or an unparsable value)
 * triggers creation of every table at version 1, followed by stepwise upgrades; a differing
 * version triggers only the upgrades. Failures are wrapped in OperationFailedException, and an
 * unreachable database or a failed table creation also sends an error mail. resetDatabase drops
 * the tables and reruns maintain.
 */
package belsaro.database;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Set;

import belsaro.ApplicationProperties;
import belsaro.database.dao.IPropertiesDao;
import belsaro.database.tables.Table;
import belsaro.database.tables.TableProperties;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.MailSender;

public class DatabaseManager
{
    private static final String KEY_DATABASE_VERSION = "database_version";

    private IPropertiesDao propertiesDao;

    private TableProperties tableProperties;

    private Provider<DatabaseModule.TableSet> tableSetProvider;

    private ApplicationProperties applicationProperties;


    @Inject
    public DatabaseManager(IPropertiesDao propertiesDao, TableProperties tableProperties, Provider<DatabaseModule.TableSet> tableSetProvider, ApplicationProperties applicationProperties)
    {
        this.propertiesDao = propertiesDao;
        this.tableProperties = tableProperties;
        this.tableSetProvider = tableSetProvider;

        this.applicationProperties = applicationProperties;
    }


    /**
     * Diese Methode sollte beim Starten des Programms ausgeführt werden um sicher zu stellen das die Datenbank Struktur Aktuell ist.
     */
    public void maintain() throws OperationFailedException
    {
        // Read from application.properties; -1 if that file could not be loaded.
        int mostRecentSchemaVersion = getMostRecentSchemaVersion();
        int currentSchemaVersion = 0;

        try
        {
            currentSchemaVersion = getCurrentSchemaVersion();

        }
        catch (IOException ex)
        {
            MailSender.sendErrorMail("Upgrade failed, database unreachable " + ex.toString());
            throw new OperationFailedException("Upgrade failed, database unreachable", ex);
        }

        // Example: with newest version 4, creation writes 1 and the upgrade then runs steps 2, 3
        // and 4.
        if (currentSchemaVersion == -1)
        {
            Set<Table> tables = tableSetProvider.get();

            performCreation(tables);

            // When the newest version is 1, the fresh tables are already current, so no upgrade
            // runs.
            if ( mostRecentSchemaVersion > 1 )
            {
                performUpgrade(1, mostRecentSchemaVersion, tables);

            }

        }
        else if (mostRecentSchemaVersion != currentSchemaVersion)
        {
            // If the stored version is higher than the newest one, the loop in performUpgrade runs
            // zero times and nothing changes.
            performUpgrade(currentSchemaVersion, mostRecentSchemaVersion, tableSetProvider.get());
        }
    }


    /**
     * Um alle Datensätze und Tabellen in die Datenbank erneut anzulegen
     */
    public void resetDatabase() throws SQLException, OperationFailedException
    {
        DatabaseModule.TableSet set = tableSetProvider.get();

        for (Table t : set)
        {
            // maintain then takes the creation path only if the properties table no longer exists;
            // otherwise it just compares versions.
            t.drop();
        }

        maintain();
    }


    /**
     * Um Alle Tabellen in der Datenbank zu erzeugen.
     *
     * @throws OperationFailedException
     */
    private void performCreation(Set<Table> tables) throws OperationFailedException
    {
        for (Table table : tables)
        {
            try
            {
                // The first failing table stops creation; tables created before it stay in place
                // and no version is written.
                table.create();
            }
            catch (SQLException ex)
            {
                MailSender.sendErrorMail("Couldn't createPdf table " + table.getClass().getName() + " " + ex.toString());
                throw new OperationFailedException("Couldn't createPdf table " + table.getClass().getName(), ex);
            }
        }

        try
        {
            // A completed creation records version 1, which performUpgrade then uses as its
            // starting point.
            propertiesDao.set(KEY_DATABASE_VERSION, "1");
        }
        catch (OperationFailedException e)
        {
            throw new OperationFailedException("Could not set database version property", e);
        }
    }


    private void performUpgrade(int currentSchemaVersion, int mostRecentSchemaVersion, Set<Table> tables) throws OperationFailedException
    {

        // Starts one past the stored version: e.g. stored 2 and newest 5 gives steps 3, 4 and 5,
        // each applied to every table.
        for (int i = (currentSchemaVersion + 1) /*Because the db is currently on that or anything before that*/; i <= mostRecentSchemaVersion; i++)
        {
            for (Table table : tables)
            {
                upgradeTableToSchemaVersion(table, i);
            }

            // Written after each step, so a failure in step i leaves i-1 stored and the next
            // maintain resumes with step i.
            writeNewSchemaVersion(i);

        }
    }


    /**
     * Schreibt neue Schema-Versionsnummer nach properties-Table
     * @throws OperationFailedException
     */
    private void writeNewSchemaVersion(int schemaVersion) throws OperationFailedException
    {
        try
        {
            propertiesDao.set(KEY_DATABASE_VERSION, String.valueOf(schemaVersion));
        }
        catch (OperationFailedException e)
        {
            // The message names the step, e.g. schemaVersion 3 reads "from 2 to 3".
            throw new OperationFailedException("Could not set new schema version while upgrading from " + (schemaVersion - 1) + " to " + schemaVersion, e);
        }
    }


    private void upgradeTableToSchemaVersion(Table table, int schemaVersion) throws OperationFailedException
    {
        try
        {
            table.updateTo(schemaVersion);
        }
        catch (SQLException e)
        {
            throw new OperationFailedException("Couldn't alter database table " + table.getClass().getName() + " to version " + schemaVersion, e);
        }
    }


    /**
     * @return current schema version, or -1 if the properties table doesn't exist or the stored version can't be parsed.
     */
    private int getCurrentSchemaVersion() throws IOException
    {
        try
        {
            if ( !tableProperties.exists() )
            {
                return -1;
            }

            // The DAO receives "1" as the fallback value for this key.
            final String currentSchemaStr = propertiesDao.get( KEY_DATABASE_VERSION, "1" );

            try
            {
                return Integer.parseInt( currentSchemaStr );
            }
            catch (NumberFormatException | NullPointerException ex)
            {
                /* currentSchemaStr is null or not a number */
                return -1;
            }
        }
        catch (OperationFailedException | SQLException ex)
        {
            // DAO and SQL failures become IOException, which maintain reports as an unreachable
            // database.
            throw new IOException( ex );
        }
    }


    /**
     * @return The most recent database schema version known to the software. (The latest database version supported).
     */
    private int getMostRecentSchemaVersion()
    {
        return applicationProperties.getMostRecentDatabaseSchema();
    }
}
