package belsaro.dataimport.autoimport;

import com.google.inject.Inject;

import java.io.File;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;

import belsaro.ApplicationPreferences;
import belsaro.dataimport.DataImportModule;

/**
 * Controller class for an {@link AutoImportService}. Use this class for easier access to an {@link AutoImportService}.
 * 
 */
public class AutoImportServiceManager {

    /**
     * Null means not started or already stopped. A Guava service cannot be restarted, so every
     * start obtains a fresh instance from the provider.
     */
    private AutoImportService service;
    private DataImportModule.AutoImportServiceProvider serviceProvider;
    private ApplicationPreferences applicationPreferences;

    @Inject
    public AutoImportServiceManager(DataImportModule.AutoImportServiceProvider serviceProvider, ApplicationPreferences applicationPreferences) {
        this.serviceProvider = serviceProvider;
        this.applicationPreferences = applicationPreferences;
    }

    /**
     * Starts the AutoImportService if it's not already running
     */
    public void startService() {
        // The service is created only when the configured path is an existing directory. Otherwise
        // the dialog is shown and the field stays null.
        if (service == null) {
            File autoimportDirectory = new File(applicationPreferences.getImportPath());
            if(!autoimportDirectory.exists() || !autoimportDirectory.isDirectory()) {
                showAutoimportDirectoryNotFoundErrorDialog();
            } else {
                service = serviceProvider.get();
                service.startAsync();
            }
        }
    }

    private void showAutoimportDirectoryNotFoundErrorDialog() {
        String msg = "Der automatische Import konnte nicht gestartet werden da das " +
                "gesetzte Verzeichnis nicht existiert (oder kein Verzeichnis ist).\n" +
                "Stellen Sie sicher das das Verzeichnis existiert und starten Sie den Server neu um den Fehler zu beheben.";
        String title = "Autoimportfehler";
        Object[] options = {"Schliessen", "Autoimport deaktivieren"};

        Object defaultOption = "Schliessen";

        // The dialog is modal and blocks the calling thread. Index 1 is "Autoimport deaktivieren".
        // Closing the window yields CLOSED_OPTION and falls through to default.
        int choice = JOptionPane.showOptionDialog(null, msg, title, JOptionPane.OK_OPTION, JOptionPane.ERROR_MESSAGE, null, options, defaultOption);
        switch(choice) {
            case 1:
                applicationPreferences.setAutoImport(false);
            default:
                break;
        }
    }

    /**
     * Stops the AutoImportService if it's running
     */
    public void stopService() {
        if (service != null) {
            service.stopAsync();
            // The field is cleared without waiting for the thread to end, so an import already in
            // progress can still finish after this returns.
            service = null;
        }
    }

    public boolean isRunning() {
        // Guava reports running only in the RUNNING state, so this is false while the service is
        // still starting.
        return service != null && service.isRunning();
    }

    /**
     * Sets the directory which the Service will watch for new files.<br>
     * The Service will automatically only import recognized files from this directory.
     *
     * @param directory A non-{@code null} File object
     */
    public void setAutoimportDirectory(@NotNull File directory) {
        // When no service exists, the call does nothing.
        if (service != null) {
            service.setAutoimportDirectory(directory);
        }
    }
}
