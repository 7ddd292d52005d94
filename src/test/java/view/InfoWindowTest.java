/*
 * Builds InfoWindow on the event thread after the licence check has run against the absent default
 * licence file. Its texts must include version and build time from ApplicationProperties and the
 * missing-licence line.
 */
package view;

import com.google.inject.Injector;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import belsaro.ApplicationProperties;
import belsaro.Constants;
import belsaro.TestDatabase;
import belsaro.licensing.RPCopyProtection;

import static belsaro.SwingTestSupport.texts;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The info window shows the version and build time of the program and, without a licence file,
 * that none was found.
 */
class InfoWindowTest
{
    @Test
    void showsVersionBuildTimeAndLicenceState() throws Exception
    {
        Injector injector = TestDatabase.create(TestDatabase.H2);
        ApplicationProperties properties = injector.getInstance(ApplicationProperties.class);
        // The default licence file is absent, so init leaves the state that produces "Keine
        // Lizenzdatei gefunden.".
        injector.getInstance(RPCopyProtection.class).init(Constants.DEFAULT_LICENCE_FILE);
        List<InfoWindow> created = new ArrayList<>();
        // The window is built with invokeAndWait on the event thread, and the list carries it out
        // of the lambda.
        SwingUtilities.invokeAndWait(() -> created.add(new InfoWindow(null)));

        List<String> texts = texts(created.get(0));
        assertTrue(texts.contains("Version: " + properties.getVersion()));
        assertTrue(texts.contains("Erstellt am: " + properties.getBuildTimestamp()));
        assertTrue(texts.contains("Lizenz: Keine Lizenzdatei gefunden."));
        SwingUtilities.invokeAndWait(created.get(0)::dispose);
    }
}
