/*
 * Builds a modal dialog with seven tabs (import, export, transfer, printing, email, database and
 * customer status colours) and copies values between its widgets and the injected
 * ApplicationPreferences. Values are loaded into the widgets by a windowOpened listener, except
 * the TLS checkbox, which is set during construction. They are written back by save(), which both
 * the OK button and the "Datenbank anlegen" button call. The OK button first checks the next order
 * number against the range of order ids already in the database. Other buttons send a test mail
 * with the unsaved field values, clear the database after a confirmation, open help windows and
 * pick paths.
 */
package view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.mail.MessagingException;
import javax.sql.DataSource;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import belsaro.ApplicationPreferences;
import belsaro.Main;
import belsaro.database.ClearDatabaseTask;
import belsaro.database.DatabaseModule;
import belsaro.database.tables.TableOrders;
import belsaro.dataimport.autoimport.AutoImportServiceManager;
import belsaro.utils.MailSender;

/**
 * Each input widget is kept in a field because the constructor only creates it, while the
 * windowOpened listener fills it and save() reads it later. Components sit at absolute pixel
 * bounds because the content pane and most tabs use a null layout.
 */
public class SettingsWindow extends JDialog {
	
	// Attributes
	
	private SettingsWindow selfPointer;
	/**
	 * The delimiter text is stored as typed through setImportDelimeter, with no length check. The
	 * grey label beside it shows ";" as the standard value.
	 */
	private JTextField tImportDelimeter;
	/**
	 * Holds the auto-import directory. save() hands it both to the preferences and to the
	 * AutoImportServiceManager, and the "Pfad..." button fills it with an absolute path.
	 */
	private JTextField tImportPath;
	private JTextField tExportFilePath;
	/**
	 * The export interval in minutes. This field, its label and its radio button are disabled, so
	 * it only shows the stored value and writes it back.
	 */
	private JTextField tExportIntervall;
	/**
	 * Holds the transfer port. save() parses it as an int before it writes anything, and a label
	 * on the Transfer tab asks the user to restart the server after a change.
	 */
	private JTextField tTransferPortProtocol2_0;
	private JTextField tFromEmailAddress;
	private JTextField tSmtpHost;
	private JTextField tSmtpPort;
	private JTextField tSmtpUser;
	/**
	 * The field masks the SMTP password. getPassword() returns a char array, which save() and the
	 * test-mail button turn into a String.
	 */
	private JPasswordField tSmtpPassword;
	private JTextField tEmailSubject;
	private JTextArea tEmailMessage;
	private JCheckBox chckbxAutoImport;
	/**
	 * Groups the two export radio buttons, so selecting one clears the other.
	 */
	private final ButtonGroup buttonGroup = new ButtonGroup();
	private JCheckBox chckbxPrintOrderAfterReceiving;
	private JCheckBox chckbxPrintWithPictures;
	private JTextField tPicturesPath;
	private JCheckBox chckbxSendMailAfterReceiving;
	private JRadioButton rdbtnExportAfterTransfer;
	private JRadioButton rdbtnExportWithIntervall;
	/**
	 * The next order number as text. The OK button compares it with the database's used id range,
	 * and save() parses it and stores it with setOrderNumber.
	 */
	private JTextField tAuftragsnummer;
	private JTextField tBccZentraleEmail;
	private JTextField additionalBccEmail;
	private JCheckBox chckbxNachFestenFeldlngen;
	private JCheckBox chckbxErsteZeileIgnorieren;
	/**
	 * Unlike the other widgets, this checkbox is set in the constructor from getSendMailUseTls
	 * rather than in windowOpened. Its state feeds both the test mail and save().
	 */
	private JCheckBox chckbxUseTls;
	private JTextField tMySQLServer;
	private JTextField tMySQLUser;
	/**
	 * Unlike tSmtpPassword this is a JTextField, so save() reads it directly with getText().
	 */
	private JTextField tMySQLPassword;
	private JTextField tMySQLDBName;
	private JTextField tMySQLPort;
	private JCheckBox chckbxImportUsingFixedFieldLength;
	private JCheckBox disableCurrencyCheckbox;
	private JCheckBox disableSignatureCheckbox;
	private JCheckBox printSpecialPriceCheckbox;
	/**
	 * The six status-colour spinners share one model setup: start value 0, range 0 to 65535, step
	 * 1. save() reads them in the order green, yellow, red, blue, grey, black.
	 */
	private JSpinner spinnerGreen;
	private JSpinner spinnerYellow;
	private JSpinner spinnerRed;
	private JSpinner spinnerBlue;
	private JSpinner spinnerGrey;
	private JSpinner spinnerBlack;
	private JTextArea txtFusstext;
	/**
	 * Offers 1, 2 or 3 copies. A stored value that is not one of these items leaves the first item
	 * (1) selected, because a non-editable JComboBox ignores setSelectedItem for objects that are
	 * not in its list.
	 */
	private JComboBox<Integer> printCopyCombo;
	private JComboBox<String> languageCombo;
	private JComboBox<String> exportTypeCombo;
	/**
	 * Chooses between "H2" and "mysql". The selected text goes to setDatabaseType, while
	 * windowOpened reads the config key database_type, falling back to "H2".
	 */
	private JComboBox<String> databaseTypeCombo;
	/**
	 * Obtained from the injector and used only by the OK button to look up the order ids already
	 * in the database.
	 */
	private DataSource dataSource;
	/**
	 * Every widget is loaded from this object and written back to it. A new setting therefore
	 * needs a matching line in both windowOpened and save().
	 */
	private ApplicationPreferences applicationPreferences;
	
	
	// Constructor
	public SettingsWindow(Window parent) {
		// The parent window becomes the owner. Because of setModal(true), a later setVisible(true)
		// blocks the caller until the dialog is hidden.
		super(parent);
		setModal(true);
		
		// Both services come from the global injector here, before any listener that uses them is
		// registered.
		dataSource = Main.getInjector().getInstance(DataSource.class);
		applicationPreferences = Main.getInjector().getInstance(ApplicationPreferences.class);
		
		// Widgets are filled when the window opens rather than at this point, because the fields
		// are only created further down and would still be null here. windowOpened fires the first
		// time the window becomes visible, so the preferences are read when the dialog is first
		// shown.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				tImportDelimeter.setText(applicationPreferences.getImportDelimeter());
				tImportPath.setText(applicationPreferences.getImportPath());
				tExportFilePath.setText(applicationPreferences.getExportPath());
				// Concatenating with "" turns the int into its decimal text; for example, an
				// interval of 15 becomes "15".
				tExportIntervall.setText(new String("" + applicationPreferences.getExportIntervall()));
				tTransferPortProtocol2_0.setText(new String("" + applicationPreferences.getPortProtocol2_0()));
				tFromEmailAddress.setText(applicationPreferences.getSendMailFrom());
				tSmtpHost.setText(applicationPreferences.getSendMailHost());
				tSmtpPort.setText("" + applicationPreferences.getSendMailPort());
				tSmtpUser.setText(applicationPreferences.getSendMailUser());
				tSmtpPassword.setText(applicationPreferences.getSendMailPassword());
				tEmailSubject.setText(applicationPreferences.getSendMailSubject());
				tEmailMessage.setText(applicationPreferences.getSendMailText());
				tMySQLServer.setText(applicationPreferences.getMySQLServer());
				tMySQLPort.setText(applicationPreferences.getMySQLPort());
				tMySQLUser.setText(applicationPreferences.getMySQLUser());
				tMySQLPassword.setText(applicationPreferences.getMySQLPassword());
				tMySQLDBName.setText(applicationPreferences.getMySQLDBName());
				// Reads the raw config key with "H2" as the fallback. A stored value that matches
				// neither combo item leaves the first item selected.
				databaseTypeCombo.setSelectedItem(applicationPreferences.getConfig().getString("database_type", "H2"));
				tPicturesPath.setText(applicationPreferences.getPrintWithPicturesPath());
				// The field shows getOrderNumber, while the OK button's reset value comes from
				// getNextOrderNumber.
				tAuftragsnummer.setText(Integer.toString(applicationPreferences.getOrderNumber()));
				tBccZentraleEmail.setText(applicationPreferences.getExportSendEmailToCompanyAdministration());
				additionalBccEmail.setText(applicationPreferences.getExportAdditonalBccEmail());
				txtFusstext.setText(applicationPreferences.getPrintAbFusstext());
				chckbxAutoImport.setSelected(applicationPreferences.getAutoImport());
				chckbxPrintOrderAfterReceiving.setSelected(applicationPreferences.getPrintAfterTransfer());
				chckbxPrintWithPictures.setSelected(applicationPreferences.getPrintWithPictures());
				chckbxSendMailAfterReceiving.setSelected(applicationPreferences.getSendMailAfterReceivedOrder());
				chckbxNachFestenFeldlngen.setSelected(applicationPreferences.getExportWithFixedFieldLength());
				chckbxErsteZeileIgnorieren.setSelected(applicationPreferences.getImportIgnoringFirstLine());
				chckbxImportUsingFixedFieldLength.setSelected(applicationPreferences.getImportUsingFixedFieldLength());
				disableCurrencyCheckbox.setSelected(applicationPreferences.getPrefPrintDisableCurrency());
				disableSignatureCheckbox.setSelected(applicationPreferences.getPrefDisableSignature());
				printSpecialPriceCheckbox.setSelected(applicationPreferences.getPrefPrintSpecialPriceSign());
				// Because both buttons are in buttonGroup, setSelected(true) on one deselects the
				// other. If both stored flags are true, the later line selects the interval
				// button.
				rdbtnExportAfterTransfer.setSelected(applicationPreferences.getExportAfterTransfer());
				rdbtnExportWithIntervall.setSelected(applicationPreferences.getExportWithIntervall());
				spinnerGreen.setValue(applicationPreferences.getCustomerColorGreen());
				spinnerYellow.setValue(applicationPreferences.getCustomerColorYellow());
				spinnerRed.setValue(applicationPreferences.getCustomerColorRed());
				spinnerBlue.setValue(applicationPreferences.getCustomerColorBlue());
				spinnerGrey.setValue(applicationPreferences.getCustomerColorGrey());
				spinnerBlack.setValue(applicationPreferences.getCustomerColorBlack());
				// The lookup uses equals against the Integer items 1, 2 and 3, with 1 as the
				// default when the key is missing.
				printCopyCombo.setSelectedItem(applicationPreferences.getConfig().getInteger("printAfterTransferNumCopies", 1));
				languageCombo.setSelectedItem(applicationPreferences.getConfig().getString("printLanguage", "deutsch"));
				// The default string equals the first export-type item exactly, umlaut included,
				// so a missing key selects "Alle Aufträge in einer Datei".
				exportTypeCombo.setSelectedItem(applicationPreferences.getConfig().getString("export_type", "Alle Aufträge in einer Datei"));
			}
		});
		// Inside the anonymous listeners below, this refers to the listener, so they use
		// selfPointer as the parent of their file choosers.
		selfPointer = this;
		setTitle("Einstellungen");
		// The dialog is 600 by 561 pixels. The tabbed pane fills the top 500 pixels and the button
		// bar starts at y=500, both placed by these bounds under the null layout.
		setBounds(100, 100, 600, 561);
		getContentPane().setLayout(null);



		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBounds(0, 0, 600, 500);
		getContentPane().add(tabbedPane);
		tabbedPane.setPreferredSize(new Dimension(200, 200));
		
		JPanel importTab = new JPanel();
		tabbedPane.addTab("Import", null, importTab, null);
		// Every tab panel except the customer tab uses a null layout. Each child therefore needs
		// explicit bounds; without them it stays at size zero and does not appear.
		importTab.setLayout(null);
		
		tImportDelimeter = new JTextField();
		tImportDelimeter.setBounds(203, 21, 52, 28);
		importTab.add(tImportDelimeter);
		tImportDelimeter.setColumns(10);
		
		JLabel lblNewLabel = new JLabel("Standard Trennzeichen");
		lblNewLabel.setBounds(26, 24, 153, 22);
		importTab.add(lblNewLabel);
		
		JSeparator separator = new JSeparator();
		separator.setBounds(6, 108, 417, 12);
		importTab.add(separator);
		
		
		chckbxAutoImport = new JCheckBox("automatischen Datenimport aktivieren");
		chckbxAutoImport.setBounds(26, 132, 375, 23);
		importTab.add(chckbxAutoImport);
				tImportPath = new JTextField();
		tImportPath.setBounds(26, 242, 302, 22);
		importTab.add(tImportPath);
		tImportPath.setColumns(10);
		
		JLabel lblImportVerzeichnisWhlen = new JLabel("Import Verzeichnis wählen");
		lblImportVerzeichnisWhlen.setBounds(26, 214, 171, 16);
		importTab.add(lblImportVerzeichnisWhlen);
		
		JButton btnPfad = new JButton("Pfad...");
		btnPfad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choose Directory
				//Create a file chooser
				JFileChooser fc = new JFileChooser();
				// Restricting the chooser to directories means the selected File is a folder.
				// Cancelling or closing the chooser returns something other than APPROVE_OPTION
				// and leaves the text field unchanged.
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// The save dialog only presents the chooser; nothing is written to disk, and the
				// chosen path is just copied into the field.
				int returnVal = fc.showSaveDialog(selfPointer);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    tImportPath.setText(file.getAbsolutePath());
                }
			}
		});
		btnPfad.setBounds(340, 240, 83, 29);
		importTab.add(btnPfad);
		
		JButton button = new JButton("?");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The instance is not kept; the button only constructs
				// DescriptionWindowImportSettings.
				new DescriptionWindowImportSettings();
			}
		});
		button.setBounds(203, 209, 42, 29);
		importTab.add(button);
		
		JLabel lblstandard = new JLabel("(Standard \";\")");
		lblstandard.setForeground(Color.GRAY);
		lblstandard.setBounds(278, 27, 145, 16);
		importTab.add(lblstandard);
		
		JSeparator separator_1 = new JSeparator();
		separator_1.setBounds(6, 293, 417, 12);
		importTab.add(separator_1);

		chckbxErsteZeileIgnorieren = new JCheckBox("Erste Zeile der Importdatei ignorieren");
		chckbxErsteZeileIgnorieren.setBounds(26, 54, 375, 23);
		importTab.add(chckbxErsteZeileIgnorieren);
		
		// Written back through setImportUsingFixedFieldLength. The export tab has its own
		// fixed-length checkbox, which is stored separately.
		chckbxImportUsingFixedFieldLength = new JCheckBox("Import nach festen Feldlängen");
		chckbxImportUsingFixedFieldLength.setBounds(26, 78, 347, 23);
		importTab.add(chckbxImportUsingFixedFieldLength);
		
		JPanel exportTab = new JPanel();
		tabbedPane.addTab("Export", null, exportTab, null);
		exportTab.setLayout(null);
		
		JLabel lblNewLabel_1 = new JLabel("Export Datei");
		lblNewLabel_1.setBounds(16, 19, 92, 16);
		exportTab.add(lblNewLabel_1);
		
		tExportFilePath = new JTextField();
		tExportFilePath.setBounds(16, 42, 295, 28);
		exportTab.add(tExportFilePath);
		tExportFilePath.setColumns(10);
		
		JButton btnNewButton = new JButton("Pfad...");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// File chooser
				JFileChooser fc = new JFileChooser();
				// Unlike the import and picture choosers, no selection mode is set, so
				// JFileChooser's default files-only mode applies and the export path names a file.
				int returnVal = fc.showSaveDialog(selfPointer);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    tExportFilePath.setText(file.getAbsolutePath());
                }
			}
		});
		btnNewButton.setBounds(319, 43, 104, 29);
		exportTab.add(btnNewButton);
		
		// The separator variable is reused for the export tab; the first instance stays on the
		// import tab.
		separator = new JSeparator();
		separator.setBounds(6, 82, 417, 12);
		exportTab.add(separator);
		
	    JLabel exportTypeLabel = new JLabel("Export-Art:");
	    exportTypeLabel.setBounds(280, 130, 200, 25);
	    exportTab.add(exportTypeLabel);
	    // The item texts must equal the stored export_type strings, because windowOpened selects
	    // by equal text and save() passes the selected text to setExportType.
	    exportTypeCombo = new JComboBox<>(new String[]{
	        "Alle Aufträge in einer Datei",
	        "Für jeden Auftrag eine einzelne Datei"
	    });
	    exportTypeCombo.setBounds(280, 160, 200, 25);
	    exportTab.add(exportTypeCombo);
		
		JLabel lblNachWelcherRegel = new JLabel("Nach welcher Regel sollen die Daten exportiert werden?");
		lblNachWelcherRegel.setBounds(16, 106, 407, 16);
		exportTab.add(lblNachWelcherRegel);
		
		rdbtnExportAfterTransfer = new JRadioButton("Direkt nach dem Empfang");
		buttonGroup.add(rdbtnExportAfterTransfer);
		rdbtnExportAfterTransfer.setBounds(16, 134, 340, 23);
		exportTab.add(rdbtnExportAfterTransfer);
		
		rdbtnExportWithIntervall = new JRadioButton("Nach festen Zeitabständen (Intervallen)");
		// This button is disabled together with the interval label and field, so the user can only
		// pick "Direkt nach dem Empfang". windowOpened can still select it from the stored flag.
		rdbtnExportWithIntervall.setEnabled(false);
		buttonGroup.add(rdbtnExportWithIntervall);
		rdbtnExportWithIntervall.setBounds(16, 163, 340, 23);
		exportTab.add(rdbtnExportWithIntervall);
		
		JLabel lblExportIntervall = new JLabel("Export Intervall in Minuten");
		lblExportIntervall.setEnabled(false);
		lblExportIntervall.setBounds(53, 198, 182, 16);
		exportTab.add(lblExportIntervall);
		
		tExportIntervall = new JTextField();
		tExportIntervall.setEnabled(false);
		tExportIntervall.setBounds(247, 194, 74, 23);
		exportTab.add(tExportIntervall);
		tExportIntervall.setColumns(10);
		
		// The button variable is reused for the export tab's help button, which opens the export
		// description instead of the import one.
		button = new JButton("?");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new DescriptionWindowExportSettings();
			}
		});
		button.setBounds(112, 14, 49, 29);
		exportTab.add(button);
		
		JSeparator separator_4 = new JSeparator();
		separator_4.setBounds(6, 254, 417, 12);
		exportTab.add(separator_4);
		
		JLabel lblAuftragsnummer = new JLabel("Nächste Auftragsnummer:");
		lblAuftragsnummer.setBounds(16, 278, 190, 16);
		exportTab.add(lblAuftragsnummer);
		
		tAuftragsnummer = new JTextField();
		tAuftragsnummer.setBounds(222, 274, 134, 23);
		exportTab.add(tAuftragsnummer);
		tAuftragsnummer.setColumns(10);
		
		JSeparator separator_5 = new JSeparator();
		separator_5.setBounds(6, 380, 417, 12);
		exportTab.add(separator_5);
		
		JLabel lblBccZentraleEmail = new JLabel("AB an Zentrale:");
		lblBccZentraleEmail.setBounds(16, 400, 190, 16);
		exportTab.add(lblBccZentraleEmail);
		
		tBccZentraleEmail = new JTextField();
		tBccZentraleEmail.setBounds(222, 400, 200, 23);
		exportTab.add(tBccZentraleEmail);
		tBccZentraleEmail.setColumns(10);

		JLabel additionalBccEmailLabel = new JLabel("Zusätzliches BCC");
		additionalBccEmailLabel.setBounds(16, 430, 190, 16);
		exportTab.add(additionalBccEmailLabel);

		additionalBccEmail = new JTextField();
		additionalBccEmail.setBounds(222, 430, 200, 23);
		exportTab.add(additionalBccEmail);
		additionalBccEmail.setColumns(10);

		JTextPane txtpnHinweisBitteStellen = new JTextPane();
		txtpnHinweisBitteStellen.setForeground(UIManager.getColor("Button.disabledText"));
		txtpnHinweisBitteStellen.setBackground(UIManager.getColor("Button.background"));
		// This hint asks the user to keep the order number unused. The OK button only compares the
		// number against the range of order ids already in the database.
		txtpnHinweisBitteStellen.setText("Hinweis: Bitte stellen Sie sicher, \ndass die hier angebebene Auftragsnummer noch nicht verwendet wurde.");
		txtpnHinweisBitteStellen.setBounds(26, 306, 330, 52);
		exportTab.add(txtpnHinweisBitteStellen);
		
		
		chckbxNachFestenFeldlngen = new JCheckBox("Nach festen Feldlängen exportieren");
		chckbxNachFestenFeldlngen.setBounds(16, 226, 340, 23);
		exportTab.add(chckbxNachFestenFeldlngen);
		
		
		JPanel transferTab = new JPanel();
		tabbedPane.addTab("Transfer", null, transferTab, null);
		transferTab.setLayout(null);
		
		tTransferPortProtocol2_0 = new JTextField();
		tTransferPortProtocol2_0.setColumns(10);
		tTransferPortProtocol2_0.setBounds(165, 178, 134, 28);
		transferTab.add(tTransferPortProtocol2_0);

		JLabel label = new JLabel("Transfer Port");
		label.setBounds(49, 184, 104, 16);
		transferTab.add(label);
		
		// The grey label shows 3334 as the standard port. Nothing fills it in automatically; the
		// field keeps whatever text was loaded or typed.
		JLabel lblStandard_1 = new JLabel("Standard 3334");
		lblStandard_1.setForeground(Color.GRAY);
		lblStandard_1.setBounds(311, 184, 112, 16);
		transferTab.add(lblStandard_1);
		
		JLabel lblPortFrDie = new JLabel("Port für die Übertragung "
		        + "(RPTrade Protokoll 2.0 HTTP)");
		lblPortFrDie.setBounds(20, 140, 378, 16);
		transferTab.add(lblPortFrDie);
		
		JLabel lblBitteBeachtenSie = new JLabel("Nach einer Port-Änderung starten Sie den Server bitte neu!");
		lblBitteBeachtenSie.setAlignmentX(Component.CENTER_ALIGNMENT);
		lblBitteBeachtenSie.setBounds(20, 385, 403, 51);
		transferTab.add(lblBitteBeachtenSie);
		
		JPanel printTab = new JPanel();
		tabbedPane.addTab("Drucken", null, printTab, null);
		printTab.setLayout(null);
		
		chckbxPrintOrderAfterReceiving = new JCheckBox("Belege nach dem Empfang ausdrucken");
		chckbxPrintOrderAfterReceiving.setBounds(29, 22, 364, 23);
		printTab.add(chckbxPrintOrderAfterReceiving);

	    JLabel printCopyLabel = new JLabel("Anzahl Ausdrucke:");
	    printCopyLabel.setBounds(29, 50, 150, 25);
	    printTab.add(printCopyLabel);

	    // The copy count items are Integers, so save() stores an Integer under
	    // printAfterTransferNumCopies.
	    printCopyCombo = new JComboBox<>(new Integer[]{1, 2, 3});
	    printCopyCombo.setBounds(190, 50, 200, 25);
	    printTab.add(printCopyCombo);		
		
		chckbxPrintWithPictures = new JCheckBox("Mit Bildern Drucken?");
		chckbxPrintWithPictures.setBounds(29, 80, 300, 25);
		printTab.add(chckbxPrintWithPictures);
		
			    JLabel lblPrintWithPicturesPath = new JLabel("Bildverzeichnis");
		lblPrintWithPicturesPath.setBounds(26, 113, 100, 16);
		printTab.add(lblPrintWithPicturesPath);

		tPicturesPath = new JTextField();
		tPicturesPath.setBounds(130, 110, 198, 22);
		printTab.add(tPicturesPath);
		tPicturesPath.setColumns(10);
		
		JButton btnPictures = new JButton("Pfad...");
		btnPictures.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choose Directory
				//Create a file chooser
				JFileChooser fc = new JFileChooser();
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = fc.showSaveDialog(selfPointer);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                    tPicturesPath.setText(file.getAbsolutePath());
                }
			}
		});
		btnPictures.setBounds(340, 110, 83, 29);
		printTab.add(btnPictures);
		
		JSeparator separator_6 = new JSeparator();
		separator_6.setBounds(6, 75, 567, 12);
		printTab.add(separator_6);
		
		separator_6 = new JSeparator();
		separator_6.setBounds(6, 145, 567, 12);
		printTab.add(separator_6);
		
	    JLabel languageLabel = new JLabel("Auftragssprache auswählen:");
	    languageLabel.setBounds(29, 350, 200, 25);
	    printTab.add(languageLabel);
	    // The items must equal the printLanguage config values. windowOpened reads that key with
	    // "deutsch" as the default, and save() writes back the selected String.
	    languageCombo = new JComboBox<>(new String[]{
	        "deutsch",
	        "englisch"
	    });
	    languageCombo.setBounds(240, 350, 200, 25);
	    printTab.add(languageCombo);
		
		disableCurrencyCheckbox = new JCheckBox("Währungssymbol deaktivieren");
		disableCurrencyCheckbox.setBounds(29, 380, 364, 23);
		printTab.add(disableCurrencyCheckbox);

		disableSignatureCheckbox = new JCheckBox("Unterschrift deaktivieren");
		disableSignatureCheckbox.setBounds(29, 405, 364, 23);
		printTab.add(disableSignatureCheckbox);

		printSpecialPriceCheckbox = new JCheckBox("Sonderpreis Kennzeichen");
		printSpecialPriceCheckbox.setBounds(29, 430, 364, 23);
		printTab.add(printSpecialPriceCheckbox);
		
		JLabel lblBelegFutext = new JLabel("Beleg Fußtext:");
		lblBelegFutext.setBounds(16, 160, 204, 16);
		printTab.add(lblBelegFutext);
		
		txtFusstext = new JTextArea();
		// Gives the footer text area a fixed light grey background of RGB 238, 238, 238.
		txtFusstext.setBackground(new Color(238, 238, 238));
		txtFusstext.setBounds(26, 180, 519, 170);
		printTab.add(txtFusstext);
		
		

		
		JPanel emailTab = new JPanel();
		tabbedPane.addTab("Email", null, emailTab, null);
		emailTab.setLayout(null);
		
		chckbxSendMailAfterReceiving = new JCheckBox("Belege nach dem Empfang per Email versenden");
		chckbxSendMailAfterReceiving.setBounds(6, 5, 417, 23);
		emailTab.add(chckbxSendMailAfterReceiving);
		
		tFromEmailAddress = new JTextField();
		tFromEmailAddress.setBounds(197, 56, 226, 28);
		emailTab.add(tFromEmailAddress);
		tFromEmailAddress.setColumns(10);
		
		JLabel lblAbsenderEmailadresse = new JLabel("Absender Email-Adresse");
		lblAbsenderEmailadresse.setBounds(6, 62, 183, 16);
		emailTab.add(lblAbsenderEmailadresse);
		
		tSmtpHost = new JTextField();
		tSmtpHost.setColumns(10);
		tSmtpHost.setBounds(197, 96, 226, 28);
		emailTab.add(tSmtpHost);
		
		JLabel lblSmtpServerAdresse = new JLabel("SMTP Server Adresse");
		lblSmtpServerAdresse.setBounds(6, 102, 183, 16);
		emailTab.add(lblSmtpServerAdresse);
		
		tSmtpPort = new JTextField();
		tSmtpPort.setColumns(10);
		tSmtpPort.setBounds(197, 136, 226, 28);
		emailTab.add(tSmtpPort);
		
		JLabel lblSmtpServerPort = new JLabel("SMTP Server Port");
		lblSmtpServerPort.setBounds(6, 142, 183, 16);
		emailTab.add(lblSmtpServerPort);
		
		tSmtpUser = new JTextField();
		tSmtpUser.setColumns(10);
		tSmtpUser.setBounds(197, 176, 226, 28);
		emailTab.add(tSmtpUser);
		
		JLabel lblSmtpServerBenutzername = new JLabel("SMTP Server Benutzername");
		lblSmtpServerBenutzername.setBounds(6, 182, 183, 16);
		emailTab.add(lblSmtpServerBenutzername);
		
		tSmtpPassword = new JPasswordField();
		tSmtpPassword.setColumns(10);
		tSmtpPassword.setBounds(197, 216, 226, 28);
		emailTab.add(tSmtpPassword);
		
		JLabel lblSmtpServerPasswort = new JLabel("SMTP Server Passwort");
		lblSmtpServerPasswort.setBounds(6, 222, 183, 16);
		emailTab.add(lblSmtpServerPasswort);
		
		chckbxUseTls = new JCheckBox("SSL/TLS verwenden");
		chckbxUseTls.setBounds(6, 260, 200, 16);
		emailTab.add(chckbxUseTls);
		// This is read once during construction, not in windowOpened like the neighbouring fields.
		chckbxUseTls.setSelected(applicationPreferences.getSendMailUseTls());
		
		JLabel lblBetreffZeile = new JLabel("Betreff Zeile\n");
		lblBetreffZeile.setBounds(6, 290, 109, 16);
		emailTab.add(lblBetreffZeile);
		
		tEmailSubject = new JTextField();
		tEmailSubject.setColumns(10);
		tEmailSubject.setBounds(147, 290, 276, 28);
		emailTab.add(tEmailSubject);
		
		JLabel lblEmailText = new JLabel("Email Text");
		lblEmailText.setBounds(6, 312, 109, 16);
		emailTab.add(lblEmailText);

		
		tEmailMessage = new JTextArea();
		tEmailMessage.setBounds(6, 329, 417, 91);
		emailTab.add(tEmailMessage);
		
		JButton btnTestEmailSenden = new JButton("Test Email senden...");
		btnTestEmailSenden.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The MailSender is built from the current, unsaved field values, so SMTP
					// settings can be tried before pressing OK. The sender address is passed in
					// both of the first two parameter positions.
					MailSender sender = new MailSender(tFromEmailAddress.getText(),  
	                        tFromEmailAddress.getText(), tSmtpHost.getText(),  
	                        tSmtpUser.getText(),  
	                        new String(tSmtpPassword.getPassword()),  
	                        chckbxUseTls.isSelected());
	                // The port text is parsed here. Non-numeric text throws NumberFormatException,
	                // a subclass of IllegalArgumentException, so it reaches the first catch; for
	                // example, "smtp" as the port shows the "ungültiger Parameter" message.
	                sender.setDebugMode(true)
	                        .setSmtpPort(Integer.parseInt(tSmtpPort.getText()))
	                        .setSubject(tEmailSubject.getText())
	                        .setMessage(tEmailMessage.getText());
	                sender.send();
	                // e.getSource() is the test button, cast to Component so the message dialog is
	                // positioned relative to it.
	                JOptionPane.showMessageDialog((Component) e.getSource(),  
	                        "Email erfolgreich gesendet",  
	                        "Erfolgreich",  
	                        JOptionPane.INFORMATION_MESSAGE);
				} catch (IllegalArgumentException ex) {
					JOptionPane.showMessageDialog((Component) e.getSource(),  
	                        "Ihre Email konnte aufgrund ungültiger Parameter nicht übermittelt werden.",  
	                        "Fehlgeschlagen",  
	                        JOptionPane.ERROR_MESSAGE);
				} catch (MessagingException ex) {
					// A MessagingException from send() produces only a generic failure message;
					// the exception's own text is not displayed.
					JOptionPane.showMessageDialog((Component) e.getSource(),  
	                        "Fehler beim Versenden Ihrer Email",  
	                        "Fehlgeschlagen",  
	                        JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		btnTestEmailSenden.setBounds(6, 432, 160, 16);
		emailTab.add(btnTestEmailSenden);
		
		JPanel dbTab = new JPanel();
		dbTab.setLayout(null);
		tabbedPane.addTab("Datenbank", null, dbTab, null);
		
		tMySQLServer = new JTextField();
		tMySQLServer.setToolTipText("localhost");
		tMySQLServer.setColumns(10);
		tMySQLServer.setBounds(197, 18, 226, 28);
		dbTab.add(tMySQLServer);
		
		JLabel label_2 = new JLabel("MySQL Server");
		label_2.setBounds(6, 24, 183, 16);
		dbTab.add(label_2);
		
		tMySQLUser = new JTextField();
		tMySQLUser.setColumns(10);
		tMySQLUser.setBounds(197, 96, 226, 28);
		dbTab.add(tMySQLUser);
		
		JLabel label_3 = new JLabel("MySQL Nutzer");
		label_3.setBounds(6, 102, 183, 16);
		dbTab.add(label_3);
		
		tMySQLPassword = new JTextField();
		tMySQLPassword.setColumns(10);
		tMySQLPassword.setBounds(197, 136, 226, 28);
		dbTab.add(tMySQLPassword);
		
		JLabel label_4 = new JLabel("MySQL Passwort");
		label_4.setBounds(6, 142, 183, 16);
		dbTab.add(label_4);
		
		tMySQLDBName = new JTextField();
		tMySQLDBName.setColumns(10);
		tMySQLDBName.setBounds(197, 176, 226, 28);
		dbTab.add(tMySQLDBName);
		
		JLabel label_5 = new JLabel("MySQL DB Name");
		label_5.setBounds(6, 182, 183, 16);
		dbTab.add(label_5);

		JLabel databasTypeLabel = new JLabel("Datenbank:");
		databasTypeLabel.setBounds(6, 222, 183, 16);
		dbTab.add(databasTypeLabel);
	    databaseTypeCombo = new JComboBox<>(new String[]{
	        "H2",
	        "mysql"
	    });
	    databaseTypeCombo.setBounds(197, 222, 226, 28);
	    dbTab.add(databaseTypeCombo);
		
		JLabel lblMysqlPort = new JLabel("MySQL Port");
		lblMysqlPort.setBounds(6, 64, 183, 16);
		dbTab.add(lblMysqlPort);
		
		tMySQLPort = new JTextField();
		tMySQLPort.setToolTipText("localhost");
		tMySQLPort.setColumns(10);
		tMySQLPort.setBounds(197, 58, 226, 28);
		dbTab.add(tMySQLPort);
		

		JButton btnDatenbankAnlegen = new JButton("Datenbank anlegen");
		btnDatenbankAnlegen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button only calls save(). That writes all current fields, including the
				// database type and MySQL values, to the preferences and adjusts the auto-import
				// service, without closing the dialog. A non-numeric port or order number shows
				// save()'s message, and the rethrown exception leaves this listener.
				save();
			}
		});
		btnDatenbankAnlegen.setBounds(258, 303, 165, 29);
		dbTab.add(btnDatenbankAnlegen);
		
		JButton btnDatenbankLeeren = new JButton("Datenbank leeren");
		btnDatenbankLeeren.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
                // Option index 0 deletes and index 1 cancels. options[1] is passed as the initial
                // value, so the cancel button starts out focused.
                Object[] options = {"Datenbank löschen", "Abbrechen"};
                int n = JOptionPane.showOptionDialog(SettingsWindow.this.getContentPane(),
                        "Wollen Sie die Datenbank wirklich löschen? "
                        + "Alle vorhanden Daten, wie Aufträge, Kunden usw., gehen verloren!",
                        "Wirklich löschen?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[1]);
                // Only index 0 starts the clearing. "Abbrechen" returns 1 and closing the prompt
                // returns JOptionPane.CLOSED_OPTION (-1); neither does anything.
                if (n == 0) {
                	// The ClearDatabaseTask receives the table set provider from the injector and
                	// is started through runAsync.
                	new ClearDatabaseTask(Main.getInjector().getInstance(DatabaseModule.TableSetProvider.class)).runAsync();
				}
			}
		});
		btnDatenbankLeeren.setBounds(258, 340, 165, 29);
		dbTab.add(btnDatenbankLeeren);
							

		JPanel customerTab = new JPanel();
		tabbedPane.addTab("Kunden", null, customerTab, null);
		// Unlike the other tabs, the customer tab stacks its content vertically with a BoxLayout
		// instead of absolute bounds.
		customerTab.setLayout(new BoxLayout(customerTab, BoxLayout.Y_AXIS));

		
		JPanel colorPanel = new JPanel();
		colorPanel.setBorder(new TitledBorder(null, "Status Farben", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		customerTab.add(colorPanel);
		colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));
		
		JPanel panel_Empty = new JPanel();
		colorPanel.add(panel_Empty);
		panel_Empty.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 5));
		
		
		JPanel panel_Green = new JPanel();
		colorPanel.add(panel_Green);
		// Each colour row is a two-column GridLayout. The left cell holds a colour swatch; the
		// right cell holds the spinner and a bracketed number label.
		panel_Green.setLayout(new GridLayout(0, 2, 0, 0));
		
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 0, 0, 0));
		panel_Green.add(panel);
		FlowLayout fl_panel = new FlowLayout(FlowLayout.CENTER, 5, 5);
		panel.setLayout(fl_panel);
		
		// The three spaces give the label some width so its background shows as a small swatch.
		// setOpaque(true) is needed because a JLabel does not paint its background otherwise.
		JLabel lblGreen = new JLabel("   ");
		lblGreen.setOpaque(true);
		lblGreen.setBackground(Color.GREEN);
		panel.add(lblGreen);
		
		JPanel panel_1 = new JPanel();
		// A new JPanel uses FlowLayout by default, so this cast holds; only the alignment is
		// changed, to left.
		FlowLayout flowLayout = (FlowLayout) panel_1.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		panel_Green.add(panel_1);
		
		// The arguments are start value 0, minimum 0, maximum 65535 and step 1.
		SpinnerNumberModel spinnerModelGreen = new SpinnerNumberModel(0, 0, 65535, 1);
		spinnerGreen = new JSpinner(spinnerModelGreen);
		// The "0" pattern shows whole numbers without grouping separators, so 1200 appears as
		// "1200", not "1,200".
		spinnerGreen.setEditor(new JSpinner.NumberEditor(spinnerGreen, "0"));
		panel_1.add(spinnerGreen);
		
		JLabel lblDefault0 = new JLabel("(0)");
		panel_1.add(lblDefault0);
		
		
		JPanel panel_Yellow = new JPanel();
		colorPanel.add(panel_Yellow);
		panel_Yellow.setLayout(new GridLayout(0, 2, 0, 0));
		
		JPanel panel_2 = new JPanel();
		panel_2.setBorder(new EmptyBorder(5, 0, 0, 0));
		panel_Yellow.add(panel_2);
		panel_2.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JLabel lblYellow = new JLabel("   ");
		lblYellow.setOpaque(true);
		lblYellow.setBackground(Color.YELLOW);
		panel_2.add(lblYellow);

		
		JPanel panel_3 = new JPanel();
		FlowLayout flowLayout_1 = (FlowLayout) panel_3.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);
		panel_Yellow.add(panel_3);
		
		SpinnerNumberModel spinnerModelYellow = new SpinnerNumberModel(0, 0, 65535, 1);
		spinnerYellow = new JSpinner(spinnerModelYellow);
		spinnerYellow.setEditor(new JSpinner.NumberEditor(spinnerYellow, "0"));
		panel_3.add(spinnerYellow);
		
		JLabel lblDefault1 = new JLabel("(1)");
		panel_3.add(lblDefault1);
		
		
		
		JPanel panel_Red = new JPanel();
		colorPanel.add(panel_Red);
		panel_Red.setLayout(new GridLayout(0, 2, 0, 0));
		
		JPanel panel_4 = new JPanel();
		panel_4.setBorder(new EmptyBorder(5, 0, 0, 0));
		panel_Red.add(panel_4);
		panel_4.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JLabel lblRed = new JLabel("   ");
		lblRed.setOpaque(true);
		lblRed.setBackground(Color.RED);
		panel_4.add(lblRed);
		
		JPanel panel_5 = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) panel_5.getLayout();
		flowLayout_2.setAlignment(FlowLayout.LEFT);
		panel_Red.add(panel_5);
		
		SpinnerNumberModel spinnerModelRed = new SpinnerNumberModel(0, 0, 65535, 1);
		spinnerRed = new JSpinner(spinnerModelRed);
		spinnerRed.setEditor(new JSpinner.NumberEditor(spinnerRed, "0"));
		panel_5.add(spinnerRed);
		
		JLabel lblDefault2 = new JLabel("(2)");
		panel_5.add(lblDefault2);

		
		
		JPanel panel_Blue = new JPanel();
		colorPanel.add(panel_Blue);
		panel_Blue.setLayout(new GridLayout(0, 2, 0, 0));
		
		JPanel panel_6 = new JPanel();
		panel_6.setBorder(new EmptyBorder(5, 0, 0, 0));
		panel_Blue.add(panel_6);
		
		JLabel lblBlue = new JLabel("   ");
		lblBlue.setOpaque(true);
		lblBlue.setBackground(Color.BLUE);
		panel_6.add(lblBlue);
		lblBlue.setHorizontalAlignment(SwingConstants.CENTER);
		
		JPanel panel_7 = new JPanel();
		FlowLayout flowLayout_3 = (FlowLayout) panel_7.getLayout();
		flowLayout_3.setAlignment(FlowLayout.LEFT);
		panel_Blue.add(panel_7);
		
		SpinnerNumberModel spinnerModelBlue = new SpinnerNumberModel(0, 0, 65535, 1);
		spinnerBlue = new JSpinner(spinnerModelBlue);
		spinnerBlue.setEditor(new JSpinner.NumberEditor(spinnerBlue, "0"));
		panel_7.add(spinnerBlue);	
		
		JLabel lblDefault3 = new JLabel("(3)");
		panel_7.add(lblDefault3);

		
		
		JPanel panel_Grey = new JPanel();
		colorPanel.add(panel_Grey);
		panel_Grey.setLayout(new GridLayout(0, 2, 0, 0));
		
		JPanel panel_8 = new JPanel();
		panel_8.setBorder(new EmptyBorder(5, 0, 0, 0));
		panel_Grey.add(panel_8);
		
		JLabel lblGrey = new JLabel("   ");
		lblGrey.setOpaque(true);
		lblGrey.setBackground(Color.GRAY);
		panel_8.add(lblGrey);
		lblGrey.setHorizontalAlignment(SwingConstants.CENTER);
		
		JPanel panel_9 = new JPanel();
		FlowLayout flowLayout_4 = (FlowLayout) panel_9.getLayout();
		flowLayout_4.setAlignment(FlowLayout.LEFT);
		panel_Grey.add(panel_9);
		
		SpinnerNumberModel spinnerModelGrey = new SpinnerNumberModel(0, 0, 65535, 1);
		spinnerGrey = new JSpinner(spinnerModelGrey);
		spinnerGrey.setEditor(new JSpinner.NumberEditor(spinnerGrey, "0"));
		panel_9.add(spinnerGrey);
		
		JLabel lblDefault4 = new JLabel("(4)");
		panel_9.add(lblDefault4);

		
		JPanel panel_Black = new JPanel();
		colorPanel.add(panel_Black);
		panel_Black.setLayout(new GridLayout(0, 2, 0, 0));
		
		JPanel panel_10 = new JPanel();
		panel_10.setBorder(new EmptyBorder(5, 0, 0, 0));
		panel_Black.add(panel_10);
		
		JLabel lblBlack = new JLabel("   ");
		lblBlack.setOpaque(true);
		lblBlack.setBackground(Color.BLACK);
		panel_10.add(lblBlack);
		lblBlack.setHorizontalAlignment(SwingConstants.CENTER);
		
		JPanel panel_11 = new JPanel();
		FlowLayout flowLayout_5 = (FlowLayout) panel_11.getLayout();
		flowLayout_5.setAlignment(FlowLayout.LEFT);
		panel_Black.add(panel_11);
		
		// Same model setup as the other five spinners; save() reads this one last.
		SpinnerNumberModel spinnerModelBlack = new SpinnerNumberModel(0, 0, 65535, 1);
		spinnerBlack = new JSpinner(spinnerModelBlack);
		spinnerBlack.setEditor(new JSpinner.NumberEditor(spinnerBlack, "0"));
        panel_11.add(spinnerBlack);
		
		JLabel lblDefault5 = new JLabel("(5)");
		panel_11.add(lblDefault5);		

		
		JPanel buttonPane = new JPanel();
		buttonPane.setBounds(0, 500, 450, 39);
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane);
		{
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {

					// The method returns a two-element array, used here as the lowest ([0]) and
					// highest ([1]) order id already stored.
					int[] orderIdRange = TableOrders.getUsedOrderIdRange(dataSource);
					// The field must hold digits for this parse. It happens before save(), which
					// parses the same text again.
					int naechsteAuftragsnummer = Integer.parseInt(tAuftragsnummer.getText());
					// The check is inclusive. With used ids 100 to 250, entering 180 or 250
					// triggers the message and the reset, while 99 or 251 is kept.
					if (orderIdRange[0] <= naechsteAuftragsnummer && orderIdRange[1] >= naechsteAuftragsnummer) {
						JOptionPane.showMessageDialog(getRootPane(),  
		                        "Die gewählte Auftragsnummer ist einem bereits verwendeten Bereich. "
		                        + "Die Änderung wird verworfen.");
						// Overwrites the field with getNextOrderNumber, so the following save()
						// stores that value instead of the rejected one.
						tAuftragsnummer.setText(String.valueOf(applicationPreferences.getNextOrderNumber()));
					}
					
					// If save() rethrows a NumberFormatException, setVisible and dispose are
					// skipped and the dialog stays open so the input can be corrected.
					save();
					setVisible(false);
					dispose();
				}
			});
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			// Pressing Enter in the dialog triggers OK, which runs the range check and save().
			getRootPane().setDefaultButton(okButton);
		}
		{
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel hides and disposes the dialog without calling save(), so edits made
					// since opening are dropped and the preferences stay as loaded.
					setVisible(false);
					dispose();
				}
			});
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}

	}
	
	/**
	 * Copies every field back into applicationPreferences. The auto-import settings are applied
	 * first. The number fields are parsed before anything is set, so non-numeric text shows a
	 * message and leaves every setting unchanged.
	 */
	private void save() {
		// These are declared outside the try block so the parsed values can be used after it.
		int portProtocol2_0;
		int sendMailPort;
		int auftragsnummer;
		try {
			// The order matters only for which field fails first; for example, a valid port
			// followed by "abc" as the SMTP port fails at the second parse.
			portProtocol2_0 = Integer.parseInt(tTransferPortProtocol2_0.getText());
			sendMailPort = Integer.parseInt(tSmtpPort.getText());
			auftragsnummer = Integer.parseInt(tAuftragsnummer.getText());
		} catch (NumberFormatException ex) {
			JOptionPane.showMessageDialog(getRootPane(),
					"Bitte geben Sie gültige Portnummern und eine gültige Auftragsnummer ein.");
			// Rethrowing ends save() right after the message, so a caller such as the OK listener
			// stops before closing the dialog.
			throw ex;
		}
		// The manager is fetched only after all three numbers have parsed.
		AutoImportServiceManager autoImportServiceManager = Main.getInjector().getInstance(AutoImportServiceManager.class);
		
		String autoimportPath = tImportPath.getText();
		boolean autoimportEnabled = chckbxAutoImport.isSelected();
		applicationPreferences.setImportPath(autoimportPath);
		// The manager gets the directory before the start/stop decision, so a service started
		// below is given the new path.
		autoImportServiceManager.setAutoimportDirectory(new File(autoimportPath));
		applicationPreferences.setAutoImport(autoimportEnabled);
		
		// The service starts only when the box is ticked and it is stopped, and stops only when
		// the box is clear and it is running. In the other two combinations the service is left in
		// its current state.
		if (autoimportEnabled && !autoImportServiceManager.isRunning()) {
			autoImportServiceManager.startService();
		} else if (!autoimportEnabled && autoImportServiceManager.isRunning()) {
			autoImportServiceManager.stopService();
		}
		
		applicationPreferences.setImportDelimeter(tImportDelimeter.getText());
		applicationPreferences.setExportPath(tExportFilePath.getText());
		applicationPreferences.setPortProtocol2_0(
				portProtocol2_0);
		// The interval field cannot be edited, so this writes back, as a number, the value loaded
		// when the dialog opened.
		applicationPreferences.setExportIntervall(Integer.parseInt(tExportIntervall.getText()));
		applicationPreferences.setSendMailFrom(tFromEmailAddress.getText());
		applicationPreferences.setSendMailHost(tSmtpHost.getText());
		applicationPreferences.setSendMailPort(sendMailPort);
		applicationPreferences.setSendMailUser(tSmtpUser.getText());
		// Turns the password field's char array into a String before storing it.
		applicationPreferences.setSendMailPassword(new String(tSmtpPassword.getPassword()));
		applicationPreferences.setSendMailSubject(tEmailSubject.getText());
		applicationPreferences.setSendMailText(tEmailMessage.getText());
		applicationPreferences.setSendMailUseTls(chckbxUseTls.isSelected());
		applicationPreferences.setExportSendEmailToCompanyAdministration(tBccZentraleEmail.getText());
		applicationPreferences.setExportAdditonalBccEmail(additionalBccEmail.getText());
		applicationPreferences.setPrintAbFusstext(txtFusstext.getText());
		applicationPreferences.setMySQLServer(tMySQLServer.getText());
		applicationPreferences.setMySQLPort(tMySQLPort.getText());
		applicationPreferences.setMySQLUser(tMySQLUser.getText());
		applicationPreferences.setMySQLPassword(tMySQLPassword.getText());
		applicationPreferences.setMySQLDBName(tMySQLDBName.getText());
		// A non-editable combo with items always has a selection (the first item by default), so
		// toString is never called on null here.
		applicationPreferences.setDatabaseType(databaseTypeCombo.getSelectedItem().toString());
		applicationPreferences.setPrintWithPicturesPath(tPicturesPath.getText());
		// These two values are stored as raw config properties, an Integer and a String, under the
		// same keys that windowOpened reads with getInteger and getString.
		applicationPreferences.getConfig().setProperty("printAfterTransferNumCopies", printCopyCombo.getSelectedItem());
		applicationPreferences.getConfig().setProperty("printLanguage", languageCombo.getSelectedItem());
		applicationPreferences.setExportType(exportTypeCombo.getSelectedItem().toString());


		// Uses the number parsed at the start. After a reset by the OK button, this is the
		// getNextOrderNumber value.
		applicationPreferences.setOrderNumber(auftragsnummer);
		applicationPreferences.setPrintAfterTransfer(chckbxPrintOrderAfterReceiving.isSelected());
		applicationPreferences.setPrintWithPictures(chckbxPrintWithPictures.isSelected());
		applicationPreferences.setSendMailAfterReceivedOrder(
				chckbxSendMailAfterReceiving.isSelected());
		applicationPreferences.setPrefPrintDisableCurrency(disableCurrencyCheckbox.isSelected());
		applicationPreferences.setPrefDisableSignature(disableSignatureCheckbox.isSelected());
		// Both radio flags are written. Because of buttonGroup, at most one of them is true.
		applicationPreferences.setExportAfterTransfer(rdbtnExportAfterTransfer.isSelected());
		applicationPreferences.setExportWithIntervall(rdbtnExportWithIntervall.isSelected());
		applicationPreferences.setExportWithFixedFieldLength(chckbxNachFestenFeldlngen.isSelected());
		applicationPreferences.setImportIgnoringFirstLine(chckbxErsteZeileIgnorieren.isSelected());
		applicationPreferences.setImportUsingFixedFieldLength(chckbxImportUsingFixedFieldLength.isSelected());
		applicationPreferences.setPrefPrintSpecialPriceSign(printSpecialPriceCheckbox.isSelected());
		
		// Each spinner value is a Number, turned into an int through its text; for example, a
		// value of 42 gives "42" and then 42. The arguments follow the order green, yellow, red,
		// blue, grey, black.
		applicationPreferences.setCustomerColours(
				Integer.parseInt(spinnerGreen.getModel().getValue().toString()),
				Integer.parseInt(spinnerYellow.getModel().getValue().toString()),
				Integer.parseInt(spinnerRed.getModel().getValue().toString()),
				Integer.parseInt(spinnerBlue.getModel().getValue().toString()),
				Integer.parseInt(spinnerGrey.getModel().getValue().toString()),
				Integer.parseInt(spinnerBlack.getModel().getValue().toString()) );
	}
}
