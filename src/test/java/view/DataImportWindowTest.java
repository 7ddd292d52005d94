/*
 * Tests the article import through DataImportWindow and ImportMessageWindow against H2. Each test
 * starts from a table holding only "OLD1", an import path pointing at the bundled artikel.asc, and
 * every checkbox but articles switched off. The tests differ in whether "Daten vor dem Import
 * löschen" is set and in how the message window is answered. The article table is then compared
 * with the expected numbers.
 */
package view;

import com.google.inject.Injector;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import belsaro.ApplicationPreferences;
import belsaro.TestDatabase;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.await;
import static belsaro.SwingTestSupport.find;
import static belsaro.SwingTestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * "Datenimport…": the article row is chosen, "Starten" checks the file, the messages are shown in
 * the ImportMessageWindow, and the user goes on or cancels there.
 */
class DataImportWindowTest
{
    /**
     * Holds the injector of the database that setUp prepares, for use by each test and its
     * helpers.
     */
    private Injector injector;

    @BeforeEach
    void articleRowOnly() throws Exception
    {
        injector = TestDatabase.create(TestDatabase.H2);
        TestDatabase.clear(injector);
        // "OLD1" shows afterwards whether the old data was deleted or kept.
        execute("INSERT INTO articles (artikelnummer, rubrik) VALUES ('OLD1', 'R')");
        ApplicationPreferences preferences = injector.getInstance(ApplicationPreferences.class);
        // new File(URI) accepts only file: URIs, so the resource must lie on the file system and
        // not inside a jar.
        preferences.setPrefImportPathArticles(new File(getClass().getResource("/import/artikel.asc").toURI()).getPath());
        preferences.savePreference(DataImportWindow.PREF_ARTICLES_CHECKBOX_CHECKED, true);
        // Switching off the other four kinds keeps the import limited to articles, unless a test
        // turns one back on.
        for (String key : new String[]{DataImportWindow.PREF_CUSTOMERS_CHECKBOX_CHECKED, DataImportWindow.PREF_PRICES_CHECKBOX_CHECKED,
                DataImportWindow.PREF_OPENPOSITIONS_CHECKBOX_CHECKED, DataImportWindow.PREF_VOLUMEOFSALES_CHECKBOX_CHECKED})
        {
            preferences.savePreference(key, false);
        }
    }

    @Test
    void confirmedImportReplacesTheOldArticles() throws Exception
    {
        DataImportWindow window = open(true);
        ImportMessageWindow messages = showing(ImportMessageWindow.class);
        String text = find(messages, JTextArea.class, null).getText();
        assertTrue(text.contains("Datei 'artikel.asc' (1 Meldung)"), text);
        assertTrue(text.contains("Zeile 3: Spalte 'Preis1' hat ein ungültiges Format: '12,5x'."), text);

        SwingUtilities.invokeLater(find(messages, AbstractButton.class, "Import fortsetzen")::doClick);
        // statusMessageLabel is static and is polled until the final status appears.
        await(() -> "Import erfolgreich beendet".equals(DataImportWindow.statusMessageLabel.getText()) ? true : null);
        assertEquals(Arrays.asList("A100", "A200"), articles());

        SwingUtilities.invokeLater(find(window, AbstractButton.class, "Schliessen")::doClick);
        await(() -> window.isShowing() ? null : true);
    }

    @Test
    void cancelledImportLeavesTheArticles() throws Exception
    {
        // Deletion is switched off and the import is cancelled in the message window, so OLD1 must
        // remain.
        DataImportWindow window = open(false);
        ImportMessageWindow messages = showing(ImportMessageWindow.class);
        SwingUtilities.invokeLater(find(messages, AbstractButton.class, "Import abbrechen")::doClick);
        await(() -> "Import abgebrochen".equals(DataImportWindow.statusMessageLabel.getText()) ? true : null);
        assertEquals(Arrays.asList("OLD1"), articles());

        SwingUtilities.invokeLater(find(window, AbstractButton.class, "Abbrechen")::doClick);
        await(() -> window.isShowing() ? null : true);
    }

    @Test
    void aMissingSalesFileStopsTheImportBeforeAnythingIsDeleted() throws Exception
    {
        ApplicationPreferences preferences = injector.getInstance(ApplicationPreferences.class);
        // The sales file is switched on with a path that does not exist. Even with deletion
        // chosen, the check refuses before any table is touched.
        preferences.savePreference(DataImportWindow.PREF_VOLUMEOFSALES_CHECKBOX_CHECKED, true);
        preferences.setPrefImportPathVolumeofsales(new File("fehlt.asc").getAbsolutePath());
        DataImportWindow window = open(true);
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Die angegebene Umsatzdatei existiert nicht."));
        assertEquals(Arrays.asList("OLD1"), articles());

        SwingUtilities.invokeLater(find(window, AbstractButton.class, "Abbrechen")::doClick);
        await(() -> window.isShowing() ? null : true);
    }

    /**
     * Opens the dialog, sets "Daten vor dem Import löschen" and presses "Starten".
     */
    private DataImportWindow open(boolean deleteBeforeImport) throws Exception
    {
        // Nothing here calls setVisible, so the test relies on the constructor showing the window,
        // and showing then waits for it.
        SwingUtilities.invokeLater(() -> new DataImportWindow(null));
        DataImportWindow window = showing(DataImportWindow.class);
        SwingUtilities.invokeAndWait(() -> {
            AbstractButton deleteBox = find(window, AbstractButton.class, "Daten vor dem Import löschen");
            // Clicking only on a mismatch leaves the box at the requested state, whatever state
            // the saved preferences opened it with.
            if (deleteBox.isSelected() != deleteBeforeImport)
            {
                deleteBox.doClick();
            }
        });
        // "Starten" can open message windows, so it is clicked with invokeLater to keep the test
        // thread free.
        SwingUtilities.invokeLater(find(window, AbstractButton.class, "Starten")::doClick);
        return window;
    }

    private List<String> articles() throws Exception
    {
        List<String> result = new ArrayList<>();
        // ORDER BY gives a stable list, so it can be compared with a fixed expected list.
        try (Connection conn = injector.getInstance(DataSource.class).getConnection();
             ResultSet rs = conn.createStatement().executeQuery("SELECT artikelnummer FROM articles ORDER BY artikelnummer"))
        {
            while (rs.next())
            {
                result.add(rs.getString(1));
            }
        }
        return result;
    }

    private void execute(String sql) throws Exception
    {
        try (Connection conn = injector.getInstance(DataSource.class).getConnection())
        {
            conn.createStatement().execute(sql);
        }
    }
}
