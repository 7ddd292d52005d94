/*
 * Entry point: builds one Guice injector from seven modules, keeps it in a static field, then
 * obtains Application from it and runs it.
 */
package belsaro;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.util.HashSet;
import java.util.Set;

import belsaro.database.DatabaseModule;
import belsaro.dataimport.DataImportModule;
import belsaro.http.HttpModule;
import belsaro.licensing.LicensingModule;
import belsaro.ui.UiModule;
import belsaro.utils.UtilModule;

public class Main
{
    private static Injector injector;
    
    
    /**
     * Returns null until main has called createInjector; Application.onRun relies on it being set.
     */
    public static Injector getInjector()
    {
        return injector;
    }
    
    
    public static void main(String[] args)
    {
        createInjector();

        Application application = injector.getInstance(Application.class);
        application.run(args);
    }
    
    
    private static void createInjector()
    {
        // Guice does not depend on module order, so an unordered set is enough.
        Set<Module> modules = new HashSet<>();
        modules.add(new MainModule());
        modules.add(new DatabaseModule());
        modules.add(new LicensingModule());
        modules.add(new DataImportModule());
        modules.add(new UiModule());
        modules.add(new HttpModule());
        modules.add(new UtilModule());

        injector = Guice.createInjector(modules);
    }
}
