/*
 * Runs the whole program once per database type. Main.main runs on its own thread and the test
 * waits for its licence error dialog, the main window, the database status and the HTTP server on
 * a fresh port. Each menu item must then open a new window, which is closed before the next one.
 * Finally the interval export step is run directly, and the order must reach the export file.
 */
package view;

import com.google.inject.Injector;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Tag;

import belsaro.ApplicationPreferences;
import belsaro.Main;
import belsaro.TestDatabase;
import belsaro.TestOrders;
import belsaro.database.dao.IOrderDao;

import static belsaro.SwingTestSupport.await;
import static belsaro.SwingTestSupport.dialog;
import static belsaro.SwingTestSupport.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Starts the program as the README does (Main.main, no licence file) and opens every menu item.
 */
@Tag("mysql")
class MainWindowTest
{
    /**
     * Runs once with H2 and once with MySQL, and the "mysql" tag lets runs without that database
     * exclude it.
     */
    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void startOpensMainWindowServerAndEveryMenuItem(String databaseType) throws Exception
    {
        Injector injector = TestOrders.database(databaseType);
        int port;
        // Binding port 0 gets a free port, and the socket is closed before Main binds it.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        // The port is stored before Main starts, so the main window's "Port:" label and the server
        // both use it.
        new ApplicationPreferences().setPortProtocol2_0(port);

        // Main.main is started on a daemon thread because it stalls at the licence dialog, and the
        // thread is joined only after that dialog is disposed.
        Thread start = new Thread(() -> Main.main(new String[0]));
        start.setDaemon(true);
        start.start();

        JDialog licenceMessage = dialog("Lizenzfehler");
        assertTrue(texts(licenceMessage).contains("Keine Lizenzdatei gefunden."));
        SwingUtilities.invokeAndWait(licenceMessage::dispose);
        start.join(30000);

        // The last showing MainWindow is taken, since the first parameter's run leaves its own
        // MainWindow among Window.getWindows.
        MainWindow mainWindow = await(() -> (MainWindow) Arrays.stream(Window.getWindows())
                .filter(w -> w instanceof MainWindow && w.isShowing()).reduce((a, b) -> b).orElse(null));
        assertTrue(texts(mainWindow).contains("Port: " + port));
        await(() -> texts(mainWindow).contains("Datenbankstatus: Verbunden") ? true : null);

        // Retries until a connection yields a status code; while the server is not listening, the
        // IOException turns into null and await tries again.
        HttpURLConnection connection = await(() -> {
            try
            {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/user/authenticate").openConnection();
                c.getResponseCode();
                return c;
            }
            catch (java.io.IOException e)
            {
                return null;
            }
        });
        // the login handler itself answers: no email address supplied
        assertEquals(400, connection.getResponseCode());

        // The menu bar must be the first component of the content pane.
        JMenuBar menuBar = (JMenuBar) mainWindow.getContentPane().getComponent(0);
        for (int i = 0; i < menuBar.getMenuCount(); i++)
        {
            JMenu menu = menuBar.getMenu(i);
            for (Component item : menu.getMenuComponents())
            {
                // Each item must open a window that was not there before the click, and that
                // window is disposed before the next item is tried.
                List<Window> before = Arrays.asList(Window.getWindows());
                SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
                Window opened = await(() -> Arrays.stream(Window.getWindows())
                        .filter(w -> w.isShowing() && !before.contains(w)).findFirst().orElse(null));
                SwingUtilities.invokeAndWait(opened::dispose);
            }
        }

        // what the interval export timer runs: with the setting on, the unexported orders go out
        ApplicationPreferences preferences = Main.getInjector().getInstance(ApplicationPreferences.class);
        // The interval setting is on only for this one call and is switched off again at once.
        preferences.setExportWithIntervall(true);
        mainWindow.onExportTimerFired();
        preferences.setExportWithIntervall(false);
        assertTrue(injector.getInstance(IOrderDao.class).getUnexportedOrders().isEmpty());
        // The export file must now contain order 4712, and the DAO must report no unexported
        // orders left.
        assertTrue(FileUtils.readFileToString(new File(preferences.getExportPath()), Charset.defaultCharset()).contains(";4712;"));

        SwingUtilities.invokeAndWait(() -> {
            mainWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            mainWindow.dispose();
        });
    }
}
