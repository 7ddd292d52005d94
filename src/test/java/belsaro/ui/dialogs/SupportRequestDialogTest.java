package belsaro.ui.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import belsaro.TestDatabase;
import belsaro.ui.UiModule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sends a support request through the dialog that MainWindow opens, with the SendGrid client
 * pointed at the stand-in in stubs/sendgrid; a request without an email address is refused.
 */
class SupportRequestDialogTest
{
    @Test
    void supportRequestReachesSendGridStandIn() throws Exception
    {
        File mails = new File("sendgrid-mails").getAbsoluteFile();
        JFrame parent = new JFrame();
        FileUtils.deleteDirectory(mails);
        Process stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                new File(System.getProperty("basedir", "."), "stubs/sendgrid/SendGridStub.java").getPath(), "0", mails.getPath())
                .redirectErrorStream(true).start();
        try
        {
            String started = new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8)).readLine();
            System.setProperty("sendgrid.url", started.substring(started.indexOf("http://")));
            SupportRequestDialog dialog = TestDatabase.create(TestDatabase.H2)
                    .getInstance(UiModule.SupportRequestDialogFactory.class).create(parent);
            SwingUtilities.invokeLater(dialog::showDialog);
            await(() -> dialog.isShowing() ? true : null);
            List<JTextField> fields = find(dialog, JTextField.class);
            SwingUtilities.invokeAndWait(() -> find(dialog, JTextArea.class).get(0).setText("Der Drucker druckt nicht."));

            click(dialog, "Senden");
            assertTrue(answer().startsWith("Bitte geben Sie Ihre Email-Adresse ein"));

            SwingUtilities.invokeAndWait(() -> {
                fields.get(0).setText("Erika Muster");
                fields.get(1).setText("erika@example.test");
                fields.get(2).setText("Drucker");
            });
            click(dialog, "Senden");
            assertEquals("Ihre Supportanfrage wurde gesendet.", answer());
            String mail = new String(Files.readAllBytes(new File(mails, "mail-1.txt").toPath()), StandardCharsets.UTF_8);
            assertTrue(mail.contains("--- to[]\ninfo@vendor.example\n"));
            assertTrue(mail.contains("--- subject\nSupportanfrage: Drucker\n"));
            assertTrue(mail.contains("--- text\nDer Drucker druckt nicht.\n"));
        }
        finally
        {
            System.clearProperty("sendgrid.url");
            stub.destroy();
            SwingUtilities.invokeAndWait(parent::dispose);
        }
    }


    private static void click(Container container, String text)
    {
        AbstractButton button = find(container, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).findFirst().get();
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Confirms the message that is showing and returns its text. */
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
