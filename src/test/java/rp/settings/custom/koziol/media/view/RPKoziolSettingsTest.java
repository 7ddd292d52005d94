package rp.settings.custom.koziol.media.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import rp.settings.custom.koziol.media.model.KoziolSettingsAccess;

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
        SwingUtilities.invokeAndWait(() -> created.add(new RPKoziolSettings()));
        RPKoziolSettings dialog = created.get(0);
        JTextField field = find(dialog, JTextField.class).get(0);

        SwingUtilities.invokeAndWait(() -> field.setText(new File(media, "fehlt").getPath()));
        click(dialog, "Speichern");
        assertEquals("Das Verzeichnis \"" + new File(media, "fehlt").getPath() + "\" existiert nicht.", answer());

        SwingUtilities.invokeAndWait(() -> field.setText(media.getPath()));
        click(dialog, "Speichern");

        Field document = KoziolSettingsAccess.class.getDeclaredField("document");
        document.setAccessible(true);
        document.set(null, null);
        assertEquals(media.getPath(), KoziolSettingsAccess.getSetting("media_directory").getValue());
    }


    private static void click(Container container, String text) throws Exception
    {
        AbstractButton button = find(container, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get();
        SwingUtilities.invokeLater(button::doClick);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static String answer() throws Exception
    {
        JOptionPane pane = await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> find(w, JOptionPane.class).stream()).findFirst().orElse(null));
        String message = String.valueOf(pane.getMessage());
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        await(() -> pane.isShowing() ? null : true);
        return message;
    }

    private static <T> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents())
        {
            if (type.isInstance(child))
            {
                found.add(type.cast(child));
            }
            if (child instanceof Container)
            {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static <T> T await(Callable<T> condition) throws Exception
    {
        for (int i = 0; i < 300; i++)
        {
            T result = condition.call();
            if (result != null)
            {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
