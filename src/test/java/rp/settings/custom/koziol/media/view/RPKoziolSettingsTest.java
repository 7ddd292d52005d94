/*
 * Checks that the Koziol settings dialog keeps the media directory. It builds the dialog on the
 * event thread and types a path into its only text field. Pressing "Speichern" either shows a
 * refusal or stores the path. The stored path is then read back through KoziolSettingsAccess once
 * its in-memory document has been dropped.
 */
package rp.settings.custom.koziol.media.view;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import rp.settings.custom.koziol.media.model.KoziolSettingsAccess;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.clickAndWait;
import static belsaro.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Saves the media directory in the Koziol settings window and reads it back from the settings
 * file; a directory that does not exist is refused.
 */
class RPKoziolSettingsTest
{
    @Test
    void mediaDirectoryIsSavedAndReadBack() throws Exception
    {
        File media = new File("koziol-media").getAbsoluteFile();
        media.mkdirs();
        List<RPKoziolSettings> created = new ArrayList<>();
        // The dialog is built with invokeAndWait on the event thread, and the list carries the
        // instance out of the lambda.
        SwingUtilities.invokeAndWait(() -> created.add(new RPKoziolSettings()));
        RPKoziolSettings dialog = created.get(0);
        JTextField field = find(dialog, JTextField.class).get(0);

        // "fehlt" is never created under the media directory, so this path does not exist.
        SwingUtilities.invokeAndWait(() -> field.setText(new File(media, "fehlt").getPath()));
        clickAndWait(dialog, "Speichern");
        // The refusal must quote the full path as typed.
        assertEquals("Das Verzeichnis \"" + new File(media, "fehlt").getPath() + "\" existiert nicht.", answer(JOptionPane.OK_OPTION));

        SwingUtilities.invokeAndWait(() -> field.setText(media.getPath()));
        clickAndWait(dialog, "Speichern");

        // Nulling the private static document through reflection makes the next getSetting read
        // what was saved, not the object the dialog changed.
        Field document = KoziolSettingsAccess.class.getDeclaredField("document");
        document.setAccessible(true);
        document.set(null, null);
        assertEquals(media.getPath(), KoziolSettingsAccess.getSetting("media_directory").getValue());
    }
}
