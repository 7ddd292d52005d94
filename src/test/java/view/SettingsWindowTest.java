/*
 * Opens SettingsWindow on the event thread and drives it through three cases. A folder chosen with
 * "Pfad..." must be saved by OK, which is read back with a fresh ApplicationPreferences. A test
 * mail must arrive at an embedded GreenMail SMTP server, and an empty sender must send nothing.
 * "Datenbank leeren" must empty every table except the properties table. Text fields are addressed
 * by their position in the dialog.
 */
package view;

import com.google.inject.Injector;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Container;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import belsaro.ApplicationPreferences;
import belsaro.TestDatabase;
import belsaro.database.DatabaseModule;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Customer;
import belsaro.database.tables.Table;
import belsaro.database.tables.TableProperties;

import static belsaro.SwingTestSupport.answer;
import static belsaro.SwingTestSupport.await;
import static belsaro.SwingTestSupport.click;
import static belsaro.SwingTestSupport.dialog;
import static belsaro.SwingTestSupport.find;
import static belsaro.SwingTestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the settings dialog as MainWindow opens it: the import path chosen with "Pfad..." is
 * saved by OK, the "?" button shows its help, a test mail reaches an SMTP server on 127.0.0.1
 * while an empty sender is refused, and "Datenbank leeren" empties the tables.
 */
class SettingsWindowTest
{
    // Positions of the text fields in the dialog, in the order its tabs add them.
    private static final int IMPORT_PATH = 1;
    /**
     * MAIL_FROM is followed by the host, port, user, password and subject fields, in the order the
     * test fills them.
     */
    private static final int MAIL_FROM = 9;

    @Test
    void chosenImportPathIsSavedByOk() throws Exception
    {
        TestDatabase.create(TestDatabase.H2);
        // The current import path is kept so it can be written back at the end.
        String oldPath = new ApplicationPreferences().getImportPath();
        File folder = new File("import-test").getAbsoluteFile();
        folder.mkdirs();
        SettingsWindow window = open();

        // The "?" button must open the help dialog with this title, which is then closed.
        click(window, "?");
        SwingUtilities.invokeAndWait(dialog("Hilfe: Import-Einstellungen")::dispose);

        click(window, "Pfad...");
        JFileChooser chooser = showing(JFileChooser.class);
        // setSelectedFile followed by approveSelection acts like the user picking the folder and
        // confirming.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(folder);
            chooser.approveSelection();
        });
        // The field fills once the chooser returns, so the test polls for it.
        await(() -> folder.getPath().equals(field(window, IMPORT_PATH).getText()) ? true : null);
        click(window, "OK");
        await(() -> window.isShowing() ? null : true);

        assertEquals(folder.getPath(), new ApplicationPreferences().getImportPath());
        // Writes the earlier import path back so other runs start from it.
        new ApplicationPreferences().setImportPath(oldPath);
    }

    @Test
    void testMailReachesSmtpServerAndEmptySenderIsRefused() throws Exception
    {
        TestDatabase.create(TestDatabase.H2);
        // Port 0 with dynamicPort lets GreenMail pick a free port. Authentication is disabled, so
        // any user and password are accepted.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort())
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        smtp.start();
        try
        {
            SettingsWindow window = open();
            // The six values go into six consecutive fields starting at MAIL_FROM: sender, host,
            // port, user, password and subject.
            String[] values = {"server@example.test", "127.0.0.1", String.valueOf(smtp.getSmtp().getPort()), "mailuser", "geheim", "Testbetreff"};
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < values.length; i++)
                {
                    field(window, MAIL_FROM + i).setText(values[i]);
                }
                // SSL/TLS is switched off because the GreenMail server speaks plain SMTP.
                find(window, JCheckBox.class).stream().filter(c -> "SSL/TLS verwenden".equals(c.getText())).findFirst().get().setSelected(false);
            });
            click(window, "Test Email senden...");
            assertEquals("Email erfolgreich gesendet", answer(JOptionPane.OK_OPTION));
            assertEquals("Testbetreff", smtp.getReceivedMessages()[0].getSubject());

            SwingUtilities.invokeAndWait(() -> field(window, MAIL_FROM).setText(""));
            click(window, "Test Email senden...");
            assertEquals("Ihre Email konnte aufgrund ungültiger Parameter nicht übermittelt werden.", answer(JOptionPane.OK_OPTION));
            // The message count stays at 1, so the refused attempt reached the server with
            // nothing.
            assertEquals(1, smtp.getReceivedMessages().length);
            click(window, "Cancel");
        }
        finally
        {
            // The server is stopped in finally so its port is freed even when an assertion fails.
            smtp.stop();
        }
    }

    @Test
    void clearDatabaseEmptiesTheTables() throws Exception
    {
        Injector injector = TestDatabase.create(TestDatabase.H2);
        // One customer row guarantees a count above zero before the clearing.
        injector.getInstance(ICustomerDao.class).saveCustomer(new Customer.Builder("K-1").build());
        SettingsWindow window = open();
        assertTrue(rowCount(injector) > 0);

        click(window, "Datenbank leeren");
        assertTrue(answer("Datenbank löschen").startsWith("Wollen Sie die Datenbank wirklich löschen?"));
        // the tables are cleared in the background
        for (int i = 0; i < 100 && rowCount(injector) > 0; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(0, rowCount(injector));
        click(window, "Cancel");
    }


    /** Rows in all tables but _properties, which keeps the schema version. */
    private static int rowCount(Injector injector) throws Exception
    {
        // Adds up COUNT(*) for every table in the TableSet, skipping TableProperties.
        int rows = 0;
        try (Connection connection = injector.getInstance(DataSource.class).getConnection())
        {
            for (Table table : injector.getInstance(DatabaseModule.TableSet.class))
            {
                if (!(table instanceof TableProperties))
                {
                    ResultSet result = connection.createStatement().executeQuery("SELECT COUNT(*) FROM " + table.getName());
                    result.next();
                    rows += result.getInt(1);
                }
            }
        }
        return rows;
    }


    /** Shows the modal dialog as MainWindow does, on the event thread, once it has read the settings. */
    private static SettingsWindow open() throws Exception
    {
        List<SettingsWindow> created = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> created.add(new SettingsWindow(null)));
        SettingsWindow window = created.get(0);
        SwingUtilities.invokeLater(() -> window.setVisible(true));
        // Waiting until the first text field holds text keeps a test from typing into fields
        // before the dialog has filled them from the settings.
        return await(() -> window.isShowing() && !field(window, 0).getText().isEmpty() ? window : null);
    }

    private static JTextField field(Container container, int index)
    {
        // The index counts text fields in the order find returns them, so adding a field in an
        // earlier tab shifts IMPORT_PATH and MAIL_FROM.
        return find(container, JTextField.class).get(index);
    }
}
