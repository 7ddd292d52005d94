package belsaro;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from the test thread, as a user would: waits for what they show,
 * finds their components, presses buttons and answers the message that is showing.
 */
public final class SwingTestSupport
{
    private SwingTestSupport()
    { }


    /** Calls the condition every 100 ms until it returns a value, for 30 seconds at most. */
    public static <T> T await(Callable<T> condition) throws Exception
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

    public static void onEdt(Runnable runnable) throws Exception
    {
        SwingUtilities.invokeAndWait(runnable);
    }

    /** The components of that type in the container and its menus, depth first. */
    public static <T> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents();
        for (Component child : children)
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

    /** The first component of that type, with that text if text is given; null if there is none. */
    public static <T> T find(Container container, Class<T> type, String text)
    {
        return find(container, type).stream()
                .filter(c -> text == null || text.equals(((AbstractButton) c).getText())).findFirst().orElse(null);
    }

    /** Waits for a showing window of that type or a component of that type in a showing window. */
    public static <T> T showing(Class<T> type) throws Exception
    {
        return await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> type.isInstance(w) ? Stream.of(type.cast(w)) : find(w, type).stream()).findFirst().orElse(null));
    }

    /** Waits for the showing dialog with that title. */
    public static JDialog dialog(String title) throws Exception
    {
        return await(() -> (JDialog) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())).findFirst().orElse(null));
    }

    /** Presses the button or menu item with that text, without waiting for what it opens. */
    public static void click(Container container, String text)
    {
        AbstractButton button = find(container, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get();
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Presses the button and waits until the event thread has handled the press. */
    public static void clickAndWait(Container container, String text) throws Exception
    {
        click(container, text);
        onEdt(() -> { });
    }

    /** Answers the message, question or form that is showing and returns its message. */
    public static String answer(Object option) throws Exception
    {
        JOptionPane pane = showing(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        onEdt(() -> pane.setValue(option));
        await(() -> pane.isShowing() ? null : true);
        return message;
    }

    /** Types the texts into the text fields of the container in order. */
    public static void fill(Container container, String... texts) throws Exception
    {
        onEdt(() -> {
            List<JTextField> fields = find(container, JTextField.class);
            for (int i = 0; i < texts.length; i++)
            {
                fields.get(i).setText(texts[i]);
            }
        });
    }

    /** The texts of the labels and the text messages of the option panes in the container. */
    public static List<String> texts(Container container)
    {
        List<String> texts = new ArrayList<>();
        find(container, JLabel.class).forEach(label -> texts.add(label.getText()));
        find(container, JOptionPane.class).stream().filter(pane -> pane.getMessage() instanceof String)
                .forEach(pane -> texts.add((String) pane.getMessage()));
        return texts;
    }
}
