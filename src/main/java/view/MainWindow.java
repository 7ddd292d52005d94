/*
 * Builds and starts the main server window: a menu bar, a read-only log area in the centre and a
 * status column on the right showing port, database and licence details. The constructor wires it
 * together in a fixed order. It applies default preferences, builds menus (some only when the
 * licence enables a module), points the static ServerLog fields at this window, shows the frame
 * and logs the licence state. It then starts the export and import timers, starts the HTTP server
 * on its own thread and runs the SQL connection tester, whose callback keeps the database labels
 * current. Most menu items route through the shared actionPerformed dispatcher, which opens
 * windows built by injector factories; a few items use their own listeners.
 */
package view;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.json.JSONException;

import rp.ServerLog;
import rp.settings.custom.koziol.media.view.RPKoziolSettings;
import rp.settings.employee.view.RPEmployeeSettings;
import rp.sync.input.ImportTimer;
import rp.sync.output.ExportTimer;
import rp.transfer.HttpProvider;

import belsaro.ApplicationPreferences;
import belsaro.ApplicationProperties;
import belsaro.Main;
import belsaro.database.dao.IDeviceDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.OrderDao;
import belsaro.database.sql.SQLConnectionTester;
import belsaro.dataexport.OrderExporter;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;
import belsaro.ui.UiModule;
import belsaro.ui.dialogs.PrintStatisticsDialog;
import belsaro.ui.dialogs.SupportRequestDialog;
import belsaro.ui.windows.ArticleTableWindow;
import belsaro.ui.windows.CustomerTableWindow;
import belsaro.ui.windows.IGRabattTableWindow;
import belsaro.ui.windows.ManageDevicesWindow;
import belsaro.ui.windows.NotDeliveredTableWindow;
import belsaro.ui.windows.OpenPositionsTableWindow;
import belsaro.ui.windows.OrderTableWindow2;
import belsaro.ui.windows.PriceTableWindow;
import belsaro.ui.windows.VolumeOfSalesTableWindow;

/**
 * Main frame and the single ActionListener for most menu items; the items that open the export,
 * employee, device and module-settings windows register their own anonymous listeners instead.
 */
public class MainWindow extends JFrame implements ActionListener {
    JMenuBar menuBar;
    /**
     * Aktionsmenu
     */
    JMenu aktion;
    /**
     * Bereichmenu
     */
    JMenu bereiche;
    /**
     * Medienmenu
     */
    JMenu media;
    /**
     * Hilfemenu
     */
    JMenu hilfe;
    /**
     * Aktionspunkte
     */
    JMenuItem datenimport, datenneuexport, mdetransfer, statistikenErstellen;
    /**
     * Bereichspunkte
     */
    JMenuItem artikel, kunden, preise, umsatz;
    JMenuItem igRabatte;
    JMenuItem offenePosten, rueck, mitarbeiter, geraeteverwaltung, eingangAuftraege, einstellungen, koziolSettings;
    /**
     * Hilfepunkte
     */
    JMenuItem info, version, sendSupportRequest;

    /**
     * Kept as a field so scrollLogAreaToBottom can reach the vertical scroll bar of the log area
     * after construction.
     */
    JScrollPane scrollPane = null;

    /**
     * Vertical BoxLayout container on the east side; the panels below are stacked in the order
     * they are added to it.
     */
    private JPanel panelStatus;
    private JPanel panel_RPTradeServer2;
    private JPanel panel_Port2;
    private JPanel panel_Port3;
    private JPanel panel_Port4;
    private JPanel panel_Port5;
    private JPanel panel_Empty;
    private JPanel panel_Licence;
    private JCheckBox chckbxServer2;
    private JLabel lblPort2;
    private JLabel lblDatabaseInfo;
    private JLabel lblDatabaseConnetcion;
    private JLabel lblDatabaseName;
    private JLabel lblInfoLicence;
    private JLabel lblLicValidDate;
    private JSeparator separator_1;

    private ApplicationProperties applicationProperties;
    private ApplicationPreferences applicationPreferences;
    private OrderExporter orderExporter;
    private IOrderDao orderDao;
    private IDeviceDao deviceDao;

    /**
     * Holds the thread that calls HttpProvider.startServer; it is started once at the end of
     * construction and not touched again in this class.
     */
    private Thread serverDaemonThread;

    @Inject
    public MainWindow(ApplicationProperties applicationProperties, ApplicationPreferences preferences,
                      OrderExporter orderExporter, OrderDao orderDao, IDeviceDao deviceDao) {
        // The frame title embeds the version string from applicationProperties through the single
        // %s placeholder; super must come first, so the properties are read before any field is
        // assigned.
        super(String.format("RPTrade Server %s", applicationProperties.getVersion()));

        this.applicationProperties = applicationProperties;
        this.applicationPreferences = preferences;
        this.orderExporter = orderExporter;
        this.orderDao = orderDao;
        this.deviceDao = deviceDao;
        // The copy-protection object comes from the global injector, not the constructor
        // parameters; it is captured by the device-management listener and read again for the
        // licence status at the end of the constructor.
        RPCopyProtection rpCopyProtection = Main.getInjector().getInstance(RPCopyProtection.class);
        Optional<License> license = rpCopyProtection.getLicense();

        // Runs before every preference getter in this constructor, such as isRPTrade2ServerActive
        // and getDatabaseType.
        applicationPreferences.initializeWithDefaultSettings();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        menuBar = new JMenuBar();
        aktion = new JMenu("Aktion");
        bereiche = new JMenu("Datei");
        media = new JMenu("Medien");
        hilfe = new JMenu("Hilfe");

        Image dataimportImage = null;
        Image dataexportImage = null;
        Image articleImage = null;
        Image customerImage = null;
        Image ordersImage = null;
        Image settingsImage = null;
        Image pricesImage = null;
        Image openitem = null;
        Image employeeImage = null;
        Image infoImage = null;
        Image devicesImage = null;
        Image printerImage = null;
        // All twelve reads share one try block, so an IOException stops the sequence and every
        // image after the failing one stays null.
        try {
            dataimportImage = ImageIO.read(getClass().getResource("/images/dataimport.png"));
            dataexportImage = ImageIO.read(getClass().getResource("/images/dataexport.png"));
            articleImage = ImageIO.read(getClass().getResource("/images/article.png"));
            customerImage = ImageIO.read(getClass().getResource("/images/customer.png"));
            ordersImage = ImageIO.read(getClass().getResource("/images/orders.png"));
            settingsImage = ImageIO.read(getClass().getResource("/images/settings.png"));
            pricesImage = ImageIO.read(getClass().getResource("/images/prices.png"));
            openitem = ImageIO.read(getClass().getResource("/images/openitem.png"));
            employeeImage = ImageIO.read(getClass().getResource("/images/employee.png"));
            infoImage = ImageIO.read(getClass().getResource("/images/info.png"));
            devicesImage = ImageIO.read(getClass().getResource("/images/device.png"));
            printerImage = ImageIO.read(getClass().getResource("/images/printer.png"));
        } catch(IOException e1) {
        }

        datenimport = new JMenuItem("Datenimport...", new ImageIcon(dataimportImage));
        datenimport.addActionListener(this);

        datenneuexport = new JMenuItem("Datenneuexport...", new ImageIcon(dataexportImage));
        datenneuexport.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A fresh factory lookup and a new dialog are made on each click, with this frame
                // passed as the owner.
                UiModule.DataExportDialogFactory factory = Main.getInjector().getInstance(UiModule.DataExportDialogFactory.class);
                DataExportDialog dialog = factory.create(MainWindow.this);
                dialog.showDialog();
            }
        });

        // Created without an icon or listener and not added to any menu here.
        mdetransfer = new JMenuItem("MDE-Transfer...");
        statistikenErstellen = new JMenuItem("Statistiken erstellen...", new ImageIcon(printerImage));
        statistikenErstellen.addActionListener(this);

        artikel = new JMenuItem("Artikel...", new ImageIcon(articleImage));
        artikel.addActionListener(this);

        kunden = new JMenuItem("Kunden...", new ImageIcon(customerImage));
        kunden.addActionListener(this);

        preise = new JMenuItem("Preise...", new ImageIcon(pricesImage));
        preise.addActionListener(this);

        umsatz = new JMenuItem("Umsatz...", new ImageIcon(pricesImage));
        umsatz.addActionListener(this);

        igRabatte = new JMenuItem("Rabatte...", new ImageIcon(pricesImage));
        igRabatte.addActionListener(this);

        offenePosten = new JMenuItem("Offene Posten...", new ImageIcon(openitem));
        offenePosten.addActionListener(this);

        rueck = new JMenuItem("Rückstandsdaten...", new ImageIcon(openitem));
        rueck.addActionListener(this);

        mitarbeiter = new JMenuItem("Mitarbeiter...", new ImageIcon(employeeImage));
        mitarbeiter.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new employee settings dialog is built per click, sized with pack before it is
                // shown.
                RPEmployeeSettings dialog = new RPEmployeeSettings(MainWindow.this);
                dialog.pack();
                dialog.setVisible(true);
            }
        });

        geraeteverwaltung = new JMenuItem("Geräteverwaltung...", new ImageIcon(devicesImage));
        geraeteverwaltung.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the injected deviceDao and the injector-supplied copy-protection object,
                // so the device window works on the same instances as this frame.
                ManageDevicesWindow window = new ManageDevicesWindow(MainWindow.this, deviceDao, rpCopyProtection);
                window.setVisible(true);
            }
        });

        eingangAuftraege = new JMenuItem("Eingang Aufträge...", new ImageIcon(ordersImage));
        eingangAuftraege.addActionListener(this);

        einstellungen = new JMenuItem("Einstellungen...", new ImageIcon(settingsImage));
        einstellungen.addActionListener(this);

        koziolSettings = new JMenuItem("Koziol Einst...", new ImageIcon(settingsImage));
        koziolSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                RPKoziolSettings settings = new RPKoziolSettings();
                settings.pack();
                settings.setVisible(true);
            }
        });

        info = new JMenuItem("Info", new ImageIcon(infoImage));
        version = new JMenuItem("Version");
        sendSupportRequest = new JMenuItem("Supportanfrage senden…");

        menuBar.add(aktion);
        menuBar.add(bereiche);
        menuBar.add(hilfe);

        aktion.add(datenimport);
        aktion.add(datenneuexport);
        aktion.add(statistikenErstellen);

        bereiche.add(artikel);
        bereiche.add(kunden);
        bereiche.add(preise);
        // The discount item is only added when a licence is present and it enables the named
        // module; otherwise it exists but never appears in the menu, so its branch in
        // actionPerformed cannot fire.
        if(rpCopyProtection.getLicense().isPresent()
                && rpCopyProtection.getLicense().get().isModuleEnabled("RPModuleIngeGlas")) {
            bereiche.add(igRabatte);
        }
        bereiche.add(umsatz);
        bereiche.add(offenePosten);
        bereiche.add(rueck);
        bereiche.add(mitarbeiter);
        bereiche.add(geraeteverwaltung);
        bereiche.add(eingangAuftraege);
        bereiche.add(einstellungen);
        // Uses the licence Optional read once at the start of the constructor; the settings item
        // is added last in the menu only when this flag is true.
        boolean koziolModuleActivated = license.isPresent()
                && license.get().isModuleEnabled("RPModuleKoziol");
        if(koziolModuleActivated) {
            bereiche.add(koziolSettings);
        }

        hilfe.add(info);
        hilfe.add(sendSupportRequest);
        // Help items are registered with the shared dispatcher after being added to the menu; the
        // order of these two steps has no effect on behaviour.
        info.addActionListener(this);
        sendSupportRequest.addActionListener(this);

        JTextArea textarea = new JTextArea();
        textarea.setEditable(false);

        // ServerLog holds these as static references, so they are assigned before the first
        // ServerLog.write call below; creating a second window would overwrite them.
        ServerLog.textarea = textarea;
        ServerLog.mainWindow = this;

        // The menu bar is placed in the NORTH region of the content pane rather than set with
        // setJMenuBar, so it sits in the same BorderLayout as the log and status panels.
        getContentPane().add(menuBar, BorderLayout.NORTH);
        scrollPane = new JScrollPane(textarea);
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        panelStatus = new JPanel();
        panelStatus.setBorder(new TitledBorder(null, "Status", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        getContentPane().add(panelStatus, BorderLayout.EAST);
        panelStatus.setLayout(new BoxLayout(panelStatus, BoxLayout.Y_AXIS));

        panel_RPTradeServer2 = new JPanel();
        // The 35-pixel top inset pushes the server checkbox down from the Status title.
        panel_RPTradeServer2.setBorder(new EmptyBorder(35, 0, 0, 0));
        FlowLayout flowLayout_1 = (FlowLayout)panel_RPTradeServer2.getLayout();
        flowLayout_1.setAlignment(FlowLayout.LEADING);
        panelStatus.add(panel_RPTradeServer2);

        chckbxServer2 = new JCheckBox("RPTrade Server (Protokoll 2.0)");
        // The checkbox starts from the stored preference, and its listener writes the new state
        // back; it is then disabled, so the user cannot toggle it from here.
        chckbxServer2.setSelected(applicationPreferences.isRPTrade2ServerActive());
        chckbxServer2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                applicationPreferences.setRPTrade2ServerActive(chckbxServer2.isSelected());
            }
        });
        chckbxServer2.setEnabled(false);
        panel_RPTradeServer2.add(chckbxServer2);


        panel_Port2 = new JPanel();
        panelStatus.add(panel_Port2);
        lblPort2 = new JLabel("--");
        panel_Port2.add(lblPort2);

        panel_Port3 = new JPanel();
        panelStatus.add(panel_Port3);
        lblDatabaseInfo = new JLabel("--");
        panel_Port3.add(lblDatabaseInfo);

        panel_Port4 = new JPanel();

        lblDatabaseName = new JLabel("Datenbankname: ----");
        panelStatus.add(panel_Port4);
        // Only the exact lowercase string "mysql" adds the name label to the panel; for other
        // types the label is still created and updated but never displayed.
        if(applicationPreferences.getDatabaseType().equals("mysql")) {
            panel_Port4.add(lblDatabaseName);
        }

        panel_Port5 = new JPanel();

        // Starts as disconnected text until the connection tester reports its first result.
        lblDatabaseConnetcion = new JLabel("Getrennt");
        panelStatus.add(panel_Port5);
        panel_Port5.add(lblDatabaseConnetcion);

        separator_1 = new JSeparator();
        panelStatus.add(separator_1);
        panel_Empty = new JPanel();
        panelStatus.add(panel_Empty);
        panel_Licence = new JPanel();
        panel_Licence.setBorder(new EmptyBorder(0, 5, 0, 0));
        panelStatus.add(panel_Licence);
        // A 2 by 2 grid with two labels: the caption and the date fill the first row side by side,
        // and the second row stays empty.
        panel_Licence.setLayout(new GridLayout(2, 2, 0, 0));
        lblInfoLicence = new JLabel("Lizenz gültig bis:");
        panel_Licence.add(lblInfoLicence);
        lblLicValidDate = new JLabel("--");
        panel_Licence.add(lblLicValidDate);

        // setLocationRelativeTo(null) centres the 768 by 640 frame on screen; the frame is shown
        // before the timers, server thread and licence dialogs start.
        setSize(768, 640);
        setLocationRelativeTo(null);
        setVisible(true);

        // Covers both a missing licence and one not valid at this moment; in either case the date
        // label keeps its "--" placeholder.
        if(!license.isPresent() || !license.get().isValidNow()) {
            ServerLog.write("Ihre Lizenz ist abgelaufen. Bitte wenden Sie sich an den Support von RPTrade. Email: info@vendor.example");
        } else {
            // Pattern dd.MM.yyyy gives, for example, day 3 of month 7 as 03.07 followed by the
            // four-digit year; the same string goes to the log and to the label.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            String validStr = dateFormat.format(license.get().getValidUntil());

            ServerLog.write("Lizenz gültig bis: " + validStr);

            lblLicValidDate.setText(validStr);
        }

        // The export timer is created before the import timer; each method registers its own timer
        // and returns.
        exportTimer();
        importTimer();

        // Starting the server on a separate thread keeps the constructor from blocking on it; any
        // exception from startServer is reported through invokeLater, so the error dialog is shown
        // on the Swing event thread.
        Runnable serverDaemonRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HttpProvider.startServer();
                } catch (Exception ex) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            JOptionPane.showMessageDialog(MainWindow.this, "Der Server konnte nicht korrekt gestartet werden.\n" +
                                    "Stellen Sie sicher das keine weitere Instanz des Servers läuft und versuchen Sie es erneut", "Fehler", JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        };
        // The thread is a plain Thread with no daemon flag set, started immediately after
        // creation.
        serverDaemonThread = new Thread(serverDaemonRunnable);
        serverDaemonThread.start();

        SQLConnectionTester sqlConnectionTester = Main.getInjector().getInstance(SQLConnectionTester.class);
        sqlConnectionTester.setRefreshTime(5000);

        // The callback sets the status text on every result: green with the database name (for
        // mysql) when connected, red with the name reset to "..." when disconnected, whatever the
        // database type.
        sqlConnectionTester.setResultListener(new SQLConnectionTester.ResultListener() {
            @Override
            public void onResult(boolean b) {
                lblDatabaseConnetcion.setText("Datenbankstatus: " + (b ? "Verbunden" : "Getrennt"));

                if(b) {
                    if(applicationPreferences.getDatabaseType().equals("mysql")) {
                        lblDatabaseName.setText("Datenbankname: " + applicationPreferences.getMySQLDBName());
                    }
                    lblDatabaseConnetcion.setForeground(new Color(35, 142, 55));
                } else {
                    lblDatabaseName.setText("Datenbankname: ...");
                    lblDatabaseConnetcion.setForeground(new Color(206, 66, 72));
                }
            }
        });
        // update() runs before the tester starts, so the tester results decide the name label
        // from then on.
        update();
        // Started after the listener is set and after update, so the first tester result replaces
        // the initial status and name text.
        sqlConnectionTester.runBackgroundTask();

        // Only the invalid and not-found statuses show a dialog; showMessageDialog is modal, so
        // the constructor does not return until the user closes it. Every other status falls
        // through silently.
        switch(rpCopyProtection.getLicensingStatus())
        {
            case INVALID_LICENSE:
                JOptionPane.showMessageDialog(getContentPane(), "Die verwendete Lizenzdatei ist ungültig",
                        "Lizenzfehler", JOptionPane.ERROR_MESSAGE);
                break;
            case LICENSE_NOT_FOUND:
                JOptionPane.showMessageDialog(getContentPane(), "Keine Lizenzdatei gefunden.",
                        "Lizenzfehler", JOptionPane.ERROR_MESSAGE);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the status labels from preferences. It is called once, before the connection tester has
     * started.
     */
    private void update() {
        // Reads the port, the database type and the MySQL database name straight from preferences;
        // the name is filled even when the type is not mysql, though the label is then not in the
        // panel.
        lblPort2.setText("Port: " + applicationPreferences.getPortProtocol2_0());
        lblDatabaseInfo.setText("Datenbanktyp: " + applicationPreferences.getDatabaseType());
        lblDatabaseName.setText("Datenbankname: " + applicationPreferences.getMySQLDBName());
    }

    public void importTimer(){
        // A new import timer is created on each call; the static mainWindow reference is set
        // before activateAlarmThenStop is called.
        ImportTimer timer = new ImportTimer(0L, 10L, 10L);
        ImportTimer.mainWindow = this;
        timer.activateAlarmThenStop();
    }

    /**
     * Creates and starts the periodic export timer; if construction throws JSONException, the
     * error is written to the server log and no export timer runs.
     */
    public void exportTimer(){

        ExportTimer alarmClock = null;
        try {
            // The export interval is set in minutes (settings window); the timer counts seconds
            // and runs as long as the program does.
            alarmClock = new ExportTimer(5L, applicationPreferences.getExportIntervall() * 60L, Long.MAX_VALUE, new ExportTimer.Listener() {
                @Override
                public void onExportRequested() {
                    onExportTimerFired();
                }
            });
            alarmClock.activateAlarmThenStop();
        } catch(JSONException e) {
            // Fehler protokollieren
            ServerLog.write("Export-Timer konnte nicht erstellt werden: " + e.getMessage());
        }
    }

    /**
     * Only exports when the interval-export preference is on. OperationFailedException is
     * written to the server log.
     */
    public void onExportTimerFired() {
        if(applicationPreferences.getExportWithIntervall()) {
            try {
                // Exports the orders the DAO reports as not yet exported; the preference is read
                // on every firing, so switching it off stops later exports without touching the
                // timer.
                orderExporter.exportOrders(orderDao.getUnexportedOrders(), false);
            } catch (OperationFailedException e) {
                ServerLog.write("Export fehlgeschlagen: " + e.getMessage());
            }
        }
    }

    /**
     * Dispatches menu clicks by comparing the event source to each item by reference; the checks
     * are independent ifs, but since every item is a distinct object at most one branch runs per
     * event.
     */
    @Override
    public void actionPerformed(ActionEvent object) {
        if (object.getSource() == statistikenErstellen) {
            // A new statistics dialog is created and shown each time; none are reused.
            new PrintStatisticsDialog(this).setVisible(true);
        }
        if (object.getSource() == datenimport) {
            new DataImportWindow(this);
        }
        if (object.getSource() == artikel) {
            // Each table window is built through its own injector factory with this frame as
            // parent, then opened with showWindow.
            UiModule.ArticleTableWindowFactory factory = Main.getInjector().getInstance(UiModule.ArticleTableWindowFactory.class);
            ArticleTableWindow articleTableWindow = factory.create(this);
            articleTableWindow.showWindow();
        }
        if (object.getSource() == kunden) {
            UiModule.CustomerTableWindowFactory factory = Main.getInjector().getInstance(UiModule.CustomerTableWindowFactory.class);
            CustomerTableWindow customerTableWindow = factory.create(this);
            customerTableWindow.showWindow();

        }
        if (object.getSource() == offenePosten) {
            UiModule.OpenPositionsTableWindowFactory factory = Main.getInjector().getInstance(UiModule.OpenPositionsTableWindowFactory.class);
            OpenPositionsTableWindow openPositionsTableWindow = factory.create(this);
            openPositionsTableWindow.showWindow();
        }
        if (object.getSource() == rueck) {
            UiModule.NotDeliveredTableWindowFactory factory = Main.getInjector().getInstance(UiModule.NotDeliveredTableWindowFactory.class);
            NotDeliveredTableWindow window = factory.create(this);
            window.showWindow();
        }
        if (object.getSource() == preise) {
            UiModule.PriceTableWindowFactory factory = Main.getInjector().getInstance(UiModule.PriceTableWindowFactory.class);
            PriceTableWindow priceTableWindow = factory.create(this);
            priceTableWindow.showWindow();
        }
        if (object.getSource() == umsatz) {
            UiModule.VolumeOfSalesTableWindowFactory factory = Main.getInjector().getInstance(UiModule.VolumeOfSalesTableWindowFactory.class);
            VolumeOfSalesTableWindow volumeofsalesTableWindow = factory.create(this);
            volumeofsalesTableWindow.showWindow();
        }
        if (object.getSource() == igRabatte) {
            UiModule.IGRabattTableWindowFactory factory = Main.getInjector().getInstance(UiModule.IGRabattTableWindowFactory.class);
            IGRabattTableWindow window = factory.create(this);
            window.showWindow();
        }
        if (object.getSource() == eingangAuftraege) {
            // Reads the import_in_progress flag from the preference config, defaulting to false
            // when the key is absent; while it is true the order window is refused with a warning
            // instead of being opened.
            boolean importInProgress = applicationPreferences.getConfig().getBoolean("import_in_progress", false);
            if(importInProgress) {
                JOptionPane.showMessageDialog(this, "Es wird gerade ein Importvorgang durchgeführt, bitte versuchen Sie es " +
                        "erneut nachdem der Vorgang abgeschlossen ist.", "Laufender Importvorgang", JOptionPane.WARNING_MESSAGE);
            } else {
                UiModule.OrderTableWindow2Factory factory = Main.getInjector().getInstance(UiModule.OrderTableWindow2Factory.class);
                OrderTableWindow2 orderTableWindow = factory.create(this);
                orderTableWindow.showWindow();
            }
        }
        if (object.getSource() == info) {
            // The info window is only constructed here; no setVisible call follows, unlike the
            // settings window below.
            new InfoWindow(this);
        }
        if(object.getSource() == sendSupportRequest) {
            // The support request dialog comes from its own injector factory and is opened with
            // showDialog.
            UiModule.SupportRequestDialogFactory factory = Main.getInjector().getInstance(UiModule.SupportRequestDialogFactory.class);
            SupportRequestDialog dialog = factory.create(this);
            dialog.showDialog();
        }
        if (object.getSource() == einstellungen) {
            // A new settings window is created and made visible on each click.
            SettingsWindow settings = new SettingsWindow(this);
            settings.setVisible(true);
        }
    }

    /**
     * Scrolls the log area to its bottom; setting the value to the maximum works because the
     * scroll bar model clamps the value to maximum minus the visible extent.
     */
    public void scrollLogAreaToBottom() {
        JScrollBar vertical = scrollPane.getVerticalScrollBar();
        vertical.setValue(vertical.getMaximum());
    }
}
