/*
 * Reads the version, build timestamp and newest database schema number from application.properties
 * at the classpath root and serves them through getters. MainModule binds it as a singleton, so
 * the file is read once per injector.
 */
package belsaro;

import com.google.common.primitives.Ints;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The properties read from the bundled application.properties file.
 */
public class ApplicationProperties
{
    private static final String PROPERTY_APPLICATION_VERSION = "application.version";
    private static final String PROPERTY_BUILD_TIMESTAMP = "application.timestamp";
    private static final String PROPERTY_MOST_RECENT_DB_SCHEMA = "application.database.mostrecentschema";


    private String applicationVersion;
    private String buildTimestamp;
    /**
     * Stays -1 when the file cannot be read; DatabaseManager uses this value as the target schema
     * version.
     */
    private int mostRecentDatabaseSchema = -1;


    public ApplicationProperties()
    {
        try (InputStream in = Main.class.getResourceAsStream("/application.properties"))
        {
            Properties properties = new Properties();
            properties.load(in);
            applicationVersion = properties.getProperty(PROPERTY_APPLICATION_VERSION, null);
            buildTimestamp = properties.getProperty(PROPERTY_BUILD_TIMESTAMP, null);
            // Guava's converter parses the decimal string, e.g. "5" gives 5.
            mostRecentDatabaseSchema = Ints.stringConverter().convert(properties.getProperty(PROPERTY_MOST_RECENT_DB_SCHEMA));

        }
        catch (IOException e)
        {

        }
    }


    public String getVersion()
    {
        return applicationVersion;
    }
    public String getBuildTimestamp()
    {
        return buildTimestamp;
    }

    public int getMostRecentDatabaseSchema()
    {
        return mostRecentDatabaseSchema;
    }

}
