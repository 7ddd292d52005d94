/*
 * Starts SendGridStub.java in a separate JVM and reads the URL it prints. That URL becomes the
 * sendgrid.url system property before the dialog is created through its UiModule factory on an H2
 * injector. The dialog is then sent twice: with only the message text it asks for an email
 * address, and with name, address and subject filled in it reports success. After that the first
 * mail file written by that program is checked for recipient, subject and text. The finally block
 * clears the property, ends the process and disposes the parent frame.
 */
package belsaro.ui.dialogs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

import belsaro.TestDatabase;
import belsaro.ui.UiModule;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.await;
import static belsaro.SwingTestSupport.click;
import static belsaro.SwingTestSupport.find;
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
        // Old mail files are removed first, so a mail-1.txt left over from an earlier run cannot
        // satisfy the checks.
        FileUtils.deleteDirectory(mails);
        // The program is run from its source file with the java binary of the running JRE. Its
        // error stream is merged into its output, so the line read below is the first line of
        // either stream.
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
            // showDialog was only queued, so the test waits until the dialog is actually showing
            // before it looks up its fields.
            await(() -> dialog.isShowing() ? true : null);
            List<JTextField> fields = find(dialog, JTextField.class);
            SwingUtilities.invokeAndWait(() -> find(dialog, JTextArea.class).get(0).setText("Der Drucker druckt nicht."));

            click(dialog, "Senden");
            assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Bitte geben Sie Ihre Email-Adresse ein"));

            SwingUtilities.invokeAndWait(() -> {
                fields.get(0).setText("Erika Muster");
                fields.get(1).setText("erika@example.test");
                // Field 2 is the subject; its text appears after "Supportanfrage: " in the mail's
                // subject line.
                fields.get(2).setText("Drucker");
            });
            click(dialog, "Senden");
            assertEquals("Ihre Supportanfrage wurde gesendet.", answer(JOptionPane.OK_OPTION));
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
}
