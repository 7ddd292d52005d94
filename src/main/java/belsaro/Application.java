/*
 * Starts the server application: onStartup installs the injected crash handler, prints the version
 * and local IP, initialises licensing from the default licence file, migrates old settings, clears
 * a leftover import flag, starts auto import if it is enabled and brings the database schema up to
 * date. onRun then has the injector build the main window. Every collaborator arrives by Guice
 * field injection, so the object must be obtained from the injector, as Main does.
 */
package belsaro;

import com.google.inject.Inject;

import java.net.InetAddress;
import java.net.UnknownHostException;

import belsaro.database.DatabaseManager;
import belsaro.dataimport.autoimport.AutoImportServiceManager;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.RPCopyProtection;

import view.MainWindow;

public class Application extends AbstractApplication
{
    @Inject
    private DatabaseManager         databaseManager;
    @Inject
    private RPCopyProtection        rpCopyProtection;
    @Inject
    private ApplicationPreferences  applicationPreferences;
    @Inject
    private ApplicationProperties   applicationProperties;
    @Inject
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    @Inject
    private AutoImportServiceManager autoImportServiceManager;


    @Override
    protected void onStartup(String[] args)
    {
        
        // Installed first so that anything thrown during the remaining startup steps, on threads
        // without their own handler, reaches the dialog handler.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        printStartupInformation();

        rpCopyProtection.init(Constants.DEFAULT_LICENCE_FILE);

        applicationPreferences.migrateOldSettingsFromJavaPreferencesIfRequired();

        final String KEY_IMPORT_IN_PROGRESS = "import_in_progress";

        // Reset an import flag left over from the previous run
        if (applicationPreferences.getConfig().getBoolean(KEY_IMPORT_IN_PROGRESS, false))
        {
            applicationPreferences.getConfig().setProperty(KEY_IMPORT_IN_PROGRESS, false);
        }

        if ( applicationPreferences.getAutoImport() )
        {
            autoImportServiceManager.startService();
        }

        try
        {
            databaseManager.maintain();
        }
        catch (OperationFailedException e)
        {
            // A failed schema update is only reported on the console; startup continues and the
            // window still opens.
            System.err.println("Datenbankwartung fehlgeschlagen: " + e.getMessage());
            e.printStackTrace();
        }

        applicationPreferences.getConfig().setProperty(KEY_IMPORT_IN_PROGRESS, false);


    }


    private void printStartupInformation()
    {
        String ipAddress = "unbekannt";
        try
        {
            // If the local host cannot be resolved, the message keeps "unbekannt".
            ipAddress = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException e)
        {

        }

        System.out.println("\n\n---------------------------------------------");
        System.out.println(String.format("\tRPTrade Server [Version %s]",
                                         applicationProperties.getVersion()
        ));
        System.out.println(String.format("\tIP Adresse: %s", ipAddress));
        System.out.println("---------------------------------------------\n\n");
    }


    @Override
    protected void onRun(String[] args)
    {
        // The instance is not kept; only its creation through the injector, with its dependencies,
        // happens here.
        Main.getInjector().getInstance(MainWindow.class);
    }
}
