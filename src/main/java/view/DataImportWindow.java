/*
 * Shows a modal Swing dialog where the user picks a source file for each import type, can choose
 * to clear the matching database tables first, and then runs the import. The constructor builds a
 * form with absolute bounds, restores the checkbox states from ApplicationPreferences and then
 * shows itself; windowOpened loads the stored paths and enables the extra rows that the license
 * allows. Pressing Start checks every selected file and calls startImport. startImport may first
 * clear tables through ClearDatabaseTask, then runImportTask2 configures ImportTask2. Preparation
 * either imports at once or asks ImportMessageWindow for a policy, and the success and error
 * handlers turn Start into a close button. The checkbox fields, the two module flags and the
 * static status label are the state these steps share.
 */
package view;

import com.google.common.base.Optional;
import com.google.inject.Injector;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import belsaro.ApplicationPreferences;
import belsaro.Main;
import belsaro.database.ClearDatabaseTask;
import belsaro.database.dao.IDeviceStatusDao;
import belsaro.database.tables.Table;
import belsaro.database.tables.TableArticles;
import belsaro.database.tables.TableCustomers;
import belsaro.database.tables.TableIgPreise;
import belsaro.database.tables.TableIgRabatte;
import belsaro.database.tables.TableNotDelivered;
import belsaro.database.tables.TableOpenPositions;
import belsaro.database.tables.TablePrices;
import belsaro.database.tables.TableUsers;
import belsaro.database.tables.TableVolumeOfSales;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.ImportTask2;
import belsaro.dataimport.messagepool.MessagePool;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;

/**
 * Each import type gets one checkbox, one path field and one "..." chooser button in contentPanel.
 * From top to bottom the rows are articles, customers, prices, open positions, not-delivered,
 * previously purchased, rabatte and volume of sales, followed by the status label, the clear-data
 * checkbox and the progress bar. The checkboxes are read again at import time, so their state when
 * Start is pressed decides which files are passed and which tables are cleared.
 */
@SuppressWarnings("serial")
public class DataImportWindow extends JDialog {

    /**
     * persistCheckboxStates saves each checkbox's selected state under one of these preference
     * keys, and restorePersistedCheckboxStates reads it back. The rabatte checkbox has no key, so
     * its state comes only from the license check when the window opens.
     */
    public static final String PREF_CUSTOMERS_CHECKBOX_CHECKED = "dialog_dataimport_checkbox_customers_checked";
    public static final String PREF_PRICES_CHECKBOX_CHECKED = "dialog_dataimport_checkbox_prices_checked";
    public static final String PREF_OPENPOSITIONS_CHECKBOX_CHECKED = "dialog_dataimport_checkbox_openpositions_checked";
    private static final String PREF_NOTDELIVERED_CHECKBOX_CHECKED = "dialog_dataimport_checkbox_notdelivered_checked";
    public static final String PREF_ARTICLES_CHECKBOX_CHECKED = "dialog_dataimport_checkbox_articles_checked";
    public static final String PREF_VOLUMEOFSALES_CHECKBOX_CHECKED = "dialog_dataimport_checkbox_volumeofsales_checked";
    private static final String PREF_PREVIOUSLYPURCHASED_CHECKBOX_CHECKED = "dialog_dataimport_checkbox_previouslypurchased_checked";

    /**
     * Key for the clear-data checkbox, saved and restored together with the type checkboxes.
     */
    private static final String PREF_DELETEDATA_CHECKBOX_CHECKED = "dialog_dataimport_checkbox_deletedata_checked";

    private final JPanel contentPanel;

    private JTextField articlesFileTextField;
    private JTextField volumeofsalesFileTextField;
    private JTextField customersFileTextField;
    private JTextField pricesFileTextField;
    private JTextField openPositionsFileTextField;
    
    private JProgressBar progressBar;
    
    private JCheckBox customersCheckBox;
    private JCheckBox pricesCheckBox;
    private JCheckBox openPositionsCheckBox;	
    private JCheckBox notDeliveredCheckBox;	    
    private JCheckBox articlesCheckBox;
    private JCheckBox volumeofsalesCheckBox;
    private JCheckBox clearDataBeforeImportCheckBox;
    /**
     * Static, so each new dialog replaces it; code reaching it through the class sees the label of
     * the most recently created dialog. Until a dialog exists it is a label shown nowhere, so the
     * importers can report progress during an automatic import too.
     */
    public static JLabel statusMessageLabel = new JLabel("");

    private JButton importButton;

	private JButton notDeliveredSelectButton;
	private JTextField notDeliveredFileTextField;

	/**
	 * Chooser button of the previously purchased row, which is enabled only by windowOpened.
	 */
	private JButton button_4;
	private JLabel lblIgRabatte;
	private JLabel lblVolumeOfSales;

	private JButton openPositionSelectButton;
	private JButton articleSelectButton;
	private JButton customerSelectButton;
	private JButton priceSelectButton;
	private JButton igRabatteSelectButton;
	private JButton volumeofsalesSelectButton;
	private JButton cancelButton;

    /**
     * Fetched from the injector in the constructor. It supplies the remembered file paths, the
     * chooser start directory and the checkbox states, and every approved chooser and every
     * checkbox toggle writes back to it.
     */
    private ApplicationPreferences applicationPreferences;

	/**
	 * Both flags stay false until windowOpened reads the license. startImport reads
	 * moduleIngeGlasActivated to choose which price table to clear, so that choice follows the
	 * license as it was checked when the window first opened.
	 */
	private boolean moduleRmActivated = false;
	private boolean moduleIngeGlasActivated = false;

	private JLabel notDeliveredLabel;


    /**
     * Every checkbox, including clear-data, shares this listener. It recomputes the Start button,
     * then matches each path field and chooser button to its checkbox, then writes all checkbox
     * states to preferences, so a single toggle rewrites the whole set of keys.
     */
    private ActionListener checkBoxChangedListener = new ActionListener() {

    	@Override
    	public void actionPerformed(ActionEvent e) {
    		updateImportButton();
    		updateTextFieldsEnabledState();
    		persistCheckboxStates();
    	}
    };

    /**
     * The dialog builds and shows itself, so the caller only constructs it. Main's injector must
     * already be available because the preferences are fetched from it before anything else.
     */
    public DataImportWindow(JFrame parent) {
        super(parent);
        this.contentPanel = new JPanel();
        this.applicationPreferences = Main.getInjector().getInstance(ApplicationPreferences.class);
        setResizable(false);

        // windowOpened fires when the dialog is first shown, which is after
        // restorePersistedCheckboxStates has run at the end of the constructor. The license-driven
        // setSelected calls below therefore replace the restored states of the not-delivered and
        // previously purchased boxes and set the rabatte box.
        this.addWindowListener(new WindowAdapter() {
        	@Override
        	public void windowOpened(WindowEvent e) {
        		// The path fields are filled from preferences when the window opens. The
        		// not-delivered and rabatte paths are filled further down, and only when their
        		// module is active.
        		articlesFileTextField.setText(applicationPreferences.getPrefImportPathArticles());
        		volumeofsalesFileTextField.setText(applicationPreferences.getPrefImportPathVolumeofsales());
        		customersFileTextField.setText(applicationPreferences.getPrefImportPathCustomers());
        		pricesFileTextField.setText(applicationPreferences.getPrefImportPathPrices());
        		openPositionsFileTextField.setText(applicationPreferences.getPrefImportPathOpenitems());
        		
        		// Check if extended features are enabled
        		RPCopyProtection rpCopyProtection = Main.getInjector().getInstance(RPCopyProtection.class);
        		Optional<License> license = rpCopyProtection.getLicense();

        		// A module counts as active only when a license is present and enables it. With no
        		// license both flags stay false, and the extra rows are disabled and unselected.
        		moduleRmActivated = license.isPresent() && license.get().isModuleEnabled("RPModuleRueckstandsVerwaltung");
				moduleIngeGlasActivated = license.isPresent() && license.get().isModuleEnabled("RPModuleIngeGlas");
				
				// With the module inactive the not-delivered row is hidden, disabled and
				// unselected, so its file is never checked, cleared or imported. These setSelected
				// calls fire no ActionEvent, so checkBoxChangedListener does not run: the Start
				// button and the stored preferences keep what the constructor computed until the
				// user next toggles a box.
				notDeliveredFileTextField.setEnabled(moduleRmActivated);
				notDeliveredCheckBox.setEnabled(moduleRmActivated);
				notDeliveredCheckBox.setSelected(moduleRmActivated);
				notDeliveredSelectButton.setEnabled(moduleRmActivated);
				notDeliveredFileTextField.setVisible(moduleRmActivated);
				notDeliveredCheckBox.setVisible(moduleRmActivated);
				notDeliveredSelectButton.setVisible(moduleRmActivated);
				notDeliveredFileTextField.setVisible(moduleRmActivated);

				previouslyPurchasedFileTextField.setEnabled(moduleRmActivated);
				previouslyPurchasedCheckBox.setEnabled(moduleRmActivated);
				previouslyPurchasedCheckBox.setSelected(moduleRmActivated);
				button_4.setEnabled(moduleRmActivated);
				previouslyPurchasedFileTextField.setVisible(moduleRmActivated);
				previouslyPurchasedCheckBox.setVisible(moduleRmActivated);
				button_4.setVisible(moduleRmActivated);
				
				// The label is created disabled and is enabled here only for an active module; the
				// stored path is loaded only in that case.
				if (moduleRmActivated) {
					notDeliveredLabel.setEnabled(true);
					notDeliveredFileTextField.setText(applicationPreferences.getPrefImportPathNotDelivered());
				}
				
				// Unlike the not-delivered row, the rabatte row stays visible. It is enabled and
				// selected only when the IngeGlas module is active.
				igRabatteFileTextField.setEnabled(moduleIngeGlasActivated);
				igRabatteCheckbox.setEnabled(moduleIngeGlasActivated);
				igRabatteCheckbox.setSelected(moduleIngeGlasActivated);
				igRabatteSelectButton.setEnabled(moduleIngeGlasActivated);
				lblIgRabatte.setEnabled(moduleIngeGlasActivated);

				if (moduleIngeGlasActivated) {
					igRabatteFileTextField.setText(applicationPreferences.getPrefImportPathIgrabatte());
				}
        	}
		});

        // contentPanel has no layout manager, so the setBounds calls below place every component.
        // Moving a row means changing the y coordinate of its label, checkbox, field and button
        // together.
        this.setMinimumSize(new Dimension(400, 650));
        setBounds(100, 100, 450, 300);
        getContentPane().setLayout(new BorderLayout());
        this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(null);

        // restorePersistedCheckboxStates overwrites this initial selection for every box that has
        // a preference key.
        articlesCheckBox = new JCheckBox("");
        articlesCheckBox.setSelected(true);
        articlesCheckBox.setBounds(19, 58, 28, 23);
        contentPanel.add(articlesCheckBox);
        articlesCheckBox.addActionListener(checkBoxChangedListener);

        articlesFileTextField = new JTextField();
        articlesFileTextField.setBounds(60, 58, 318, 28);
        contentPanel.add(articlesFileTextField);
        articlesFileTextField.setColumns(10);

        articleSelectButton = new JButton("...");
        articleSelectButton.setBounds(390, 58, 54, 29);
        articleSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The chooser starts in the stored base path if one is set, otherwise in the
                // process working directory. After approval the chosen file's absolute path is
                // shown in the field, saved as this type's path and also saved as the base. The
                // base is a file rather than a folder, and JFileChooser opens a non-directory's
                // parent, so the next chooser starts beside the last chosen file. Cancelling the
                // chooser changes nothing.
                String path = new File("").getAbsolutePath();
                if (applicationPreferences.getPrefImportPathBase() != null) {
                    path = applicationPreferences.getPrefImportPathBase();
                }
                JFileChooser fc = new JFileChooser(path);
                int returnVal = fc.showOpenDialog(DataImportWindow.this);

                if (returnVal == JFileChooser.APPROVE_OPTION){
                    File file = fc.getSelectedFile();
                    articlesFileTextField.setText(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathArticles(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathBase(file.getAbsolutePath());
                }
            }
        });
        contentPanel.add(articleSelectButton);
        
        // The volume-of-sales row is created second but placed at y 470, below the rabatte row.
        lblVolumeOfSales = new JLabel("Umsätze");
        lblVolumeOfSales.setBounds(19, 450, 244, 16);
        contentPanel.add(lblVolumeOfSales);
        
        volumeofsalesCheckBox = new JCheckBox("");
        volumeofsalesCheckBox.setSelected(true);
        volumeofsalesCheckBox.setBounds(19, 470, 28, 23);
        contentPanel.add(volumeofsalesCheckBox);
        volumeofsalesCheckBox.addActionListener(checkBoxChangedListener);
        
        volumeofsalesFileTextField = new JTextField();
        volumeofsalesFileTextField.setBounds(60, 470, 318, 28);
        contentPanel.add(volumeofsalesFileTextField);
        volumeofsalesFileTextField.setColumns(10);

        volumeofsalesSelectButton = new JButton("...");
        volumeofsalesSelectButton.setBounds(390, 470, 54, 29);
        // Same chooser flow as the articles button, saving into the volume-of-sales path and the
        // base.
        volumeofsalesSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String path = new File("").getAbsolutePath();
                if (applicationPreferences.getPrefImportPathBase() != null) {
                    path = applicationPreferences.getPrefImportPathBase();
                }
                JFileChooser fc = new JFileChooser(path);
                int returnVal = fc.showOpenDialog(DataImportWindow.this);

                if (returnVal == JFileChooser.APPROVE_OPTION){
                    File file = fc.getSelectedFile();
                    volumeofsalesFileTextField.setText(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathVolumeofsales(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathBase(file.getAbsolutePath());
                }
            }
        });
        contentPanel.add(volumeofsalesSelectButton);

        JLabel lblKundendaten = new JLabel("Artikel-Daten");
        lblKundendaten.setBounds(19, 38, 110, 16);
        contentPanel.add(lblKundendaten);

        this.customerSelectButton = new JButton("...");
        // Same chooser flow, saving into the customers path and the base.
        customerSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String path = new File("").getAbsolutePath();
                if (applicationPreferences.getPrefImportPathBase() != null) {
                    path = applicationPreferences.getPrefImportPathBase();
                }
                JFileChooser fc = new JFileChooser(path);
                int returnVal = fc.showOpenDialog(DataImportWindow.this);

                if (returnVal == JFileChooser.APPROVE_OPTION){
                    File file = fc.getSelectedFile();
                    customersFileTextField.setText(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathCustomers(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathBase(file.getAbsolutePath());
                }
            }
        });
        customerSelectButton.setBounds(390, 118, 54, 29);
        contentPanel.add(customerSelectButton);

        this.customersFileTextField = new JTextField();
        customersFileTextField.setColumns(10);
        customersFileTextField.setBounds(60, 118, 318, 28);
        contentPanel.add(customersFileTextField);

        customersCheckBox = new JCheckBox("");
        customersCheckBox.setSelected(true);
        customersCheckBox.setBounds(19, 118, 28, 23);
        contentPanel.add(customersCheckBox);
        customersCheckBox.addActionListener(checkBoxChangedListener);

        JLabel lblKundendaten_1 = new JLabel("Kunden-Daten");
        lblKundendaten_1.setBounds(19, 98, 110, 16);
        contentPanel.add(lblKundendaten_1);

        this.priceSelectButton = new JButton("...");
        // Same chooser flow, saving into the prices path and the base.
        priceSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String path = new File("").getAbsolutePath();
                if (applicationPreferences.getPrefImportPathBase() != null) {
                    path = applicationPreferences.getPrefImportPathBase();
                }
                JFileChooser fc = new JFileChooser(path);
                int returnVal = fc.showOpenDialog(DataImportWindow.this);

                if (returnVal == JFileChooser.APPROVE_OPTION){
                    File file = fc.getSelectedFile();
                    pricesFileTextField.setText(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathPrices(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathBase(file.getAbsolutePath());
                }
            }
        });
        priceSelectButton.setBounds(390, 179, 54, 29);
        contentPanel.add(priceSelectButton);

        this.pricesFileTextField = new JTextField();
        pricesFileTextField.setColumns(10);
        pricesFileTextField.setBounds(60, 179, 318, 28);
        contentPanel.add(pricesFileTextField);

        pricesCheckBox = new JCheckBox("");
        pricesCheckBox.setSelected(true);
        pricesCheckBox.setBounds(19, 179, 28, 23);
        contentPanel.add(pricesCheckBox);
        pricesCheckBox.addActionListener(checkBoxChangedListener);

        JLabel lblPreisdaten = new JLabel("Preis-Daten");
        lblPreisdaten.setBounds(19, 159, 110, 16);
        contentPanel.add(lblPreisdaten);

        this.openPositionSelectButton = new JButton("...");
        // Same chooser flow, saving into the open-items path and the base.
        openPositionSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String path = new File("").getAbsolutePath();
                if (applicationPreferences.getPrefImportPathBase() != null) {
                    path = applicationPreferences.getPrefImportPathBase();
                }
                JFileChooser fc = new JFileChooser(path);
                int returnVal = fc.showOpenDialog(DataImportWindow.this);

                if (returnVal == JFileChooser.APPROVE_OPTION){
                    File file = fc.getSelectedFile();
                    openPositionsFileTextField.setText(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathOpenitems(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathBase(file.getAbsolutePath());
                }
            }
        });
        openPositionSelectButton.setBounds(390, 240, 54, 29);
        contentPanel.add(openPositionSelectButton);

        this.openPositionsFileTextField = new JTextField();
        openPositionsFileTextField.setColumns(10);
        openPositionsFileTextField.setBounds(60, 240, 318, 28);
        contentPanel.add(openPositionsFileTextField);

        openPositionsCheckBox = new JCheckBox("");
        openPositionsCheckBox.setSelected(true);
        openPositionsCheckBox.setBounds(19, 240, 28, 23);
        contentPanel.add(openPositionsCheckBox);
        openPositionsCheckBox.addActionListener(checkBoxChangedListener);

        JLabel lblOffenePosten = new JLabel("Offene Posten");
        lblOffenePosten.setBounds(19, 220, 110, 16);
        contentPanel.add(lblOffenePosten);

        notDeliveredSelectButton = new JButton("...");
        // Same chooser flow, saving into the not-delivered path and the base.
        notDeliveredSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String path = new File("").getAbsolutePath();
                if (applicationPreferences.getPrefImportPathBase() != null) {
                    path = applicationPreferences.getPrefImportPathBase();
                }
                JFileChooser fc = new JFileChooser(path);
                int returnVal = fc.showOpenDialog(DataImportWindow.this);

                if (returnVal == JFileChooser.APPROVE_OPTION){
                    File file = fc.getSelectedFile();
                    notDeliveredFileTextField.setText(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathNotDelivered(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathBase(file.getAbsolutePath());
                }
            }
        });
        notDeliveredSelectButton.setBounds(390, 302, 54, 29);
        contentPanel.add(notDeliveredSelectButton);

        this.notDeliveredFileTextField = new JTextField();
        notDeliveredFileTextField.setColumns(10);
        notDeliveredFileTextField.setBounds(60, 301, 318, 28);
        contentPanel.add(notDeliveredFileTextField);

        notDeliveredCheckBox = new JCheckBox("");
        notDeliveredCheckBox.setSelected(true);
        notDeliveredCheckBox.setBounds(19, 301, 28, 23);
        contentPanel.add(notDeliveredCheckBox);
        notDeliveredCheckBox.addActionListener(checkBoxChangedListener);

        notDeliveredLabel = new JLabel("Rückstands-Daten");
		// Stays disabled unless windowOpened finds the matching module active.
		notDeliveredLabel.setEnabled(false);
		notDeliveredLabel.setBounds(19, 281, 154, 16);
		contentPanel.add(notDeliveredLabel);
                
        igRabatteFileTextField = new JTextField();
        igRabatteFileTextField.setColumns(10);
        igRabatteFileTextField.setBounds(60, 414, 318, 28);
        contentPanel.add(igRabatteFileTextField);

        igRabatteCheckbox = new JCheckBox("");
        igRabatteCheckbox.setBounds(19, 414, 28, 23);
        contentPanel.add(igRabatteCheckbox);
        igRabatteCheckbox.addActionListener(checkBoxChangedListener);
        
        lblIgRabatte = new JLabel("Rabatte");
        lblIgRabatte.setBounds(19, 394, 244, 16);
        contentPanel.add(lblIgRabatte);
        
        igRabatteSelectButton = new JButton("...");
        // Starts disabled; updateTextFieldsEnabledState in the restore step, and later
        // windowOpened, decide its real state.
        igRabatteSelectButton.setEnabled(false);
        igRabatteSelectButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String path = new File("").getAbsolutePath();
                if (applicationPreferences.getPrefImportPathBase() != null) {
                    path = applicationPreferences.getPrefImportPathBase();
                }
                JFileChooser fc = new JFileChooser(path);
                int returnVal = fc.showOpenDialog(DataImportWindow.this);

                if (returnVal == JFileChooser.APPROVE_OPTION){
                    File file = fc.getSelectedFile();
                    igRabatteFileTextField.setText(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathIgrabatte(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathBase(file.getAbsolutePath());
                }
            }
        });
        igRabatteSelectButton.setBounds(390, 414, 54, 29);
        contentPanel.add(igRabatteSelectButton);

        progressBar = new JProgressBar();
        progressBar.setBounds(24, 550, 412, 20);
        contentPanel.add(progressBar);
        
        // This drops the label built by the static initializer. From here on, text written to
        // statusMessageLabel appears in this dialog's bold line at y 500.
        statusMessageLabel = new JLabel("");
        statusMessageLabel.setBounds(24, 500, 450, 16);
        Font font = statusMessageLabel.getFont();
        statusMessageLabel.setFont(new Font(font.getName(), Font.BOLD, font.getSize()));
        contentPanel.add(statusMessageLabel);

        JLabel lblDatenimport = new JLabel("Datenimport");
        lblDatenimport.setFont(new Font("Lucida Grande", Font.BOLD, 16));
        lblDatenimport.setBounds(19, 10, 233, 16);
        contentPanel.add(lblDatenimport);

        // Created unselected; its state comes from PREF_DELETEDATA_CHECKBOX_CHECKED during
        // restore, and startImport reads it once when Start is pressed.
        clearDataBeforeImportCheckBox = new JCheckBox("Daten vor dem Import löschen");
        clearDataBeforeImportCheckBox.setBounds(19, 520, 425, 23);
        contentPanel.add(clearDataBeforeImportCheckBox);
        clearDataBeforeImportCheckBox.addActionListener(checkBoxChangedListener);

        JLabel lblAuftragsdaten = new JLabel("Auftrags-Daten");
		lblAuftragsdaten.setEnabled(false);
		lblAuftragsdaten.setBounds(19, 339, 154, 16);
		contentPanel.add(lblAuftragsdaten);
		
		// The previously purchased row is disabled at creation and enabled only by windowOpened
		// when the module flag is set. updateTextFieldsEnabledState and updateImportButton do not
		// consider it.
		previouslyPurchasedCheckBox = new JCheckBox("");
		previouslyPurchasedCheckBox.setEnabled(false);
		previouslyPurchasedCheckBox.setBounds(19, 359, 28, 23);
		contentPanel.add(previouslyPurchasedCheckBox);
		previouslyPurchasedCheckBox.addActionListener(checkBoxChangedListener);
		
		previouslyPurchasedFileTextField = new JTextField();
		previouslyPurchasedFileTextField.setEnabled(false);
		previouslyPurchasedFileTextField.setColumns(10);
		previouslyPurchasedFileTextField.setBounds(60, 359, 318, 28);
		contentPanel.add(previouslyPurchasedFileTextField);
		
		button_4 = new JButton("...");
		button_4.setEnabled(false);
		// Same chooser flow, saving into the previously purchased path and the base.
		button_4.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                String path = new File("").getAbsolutePath();
                if (applicationPreferences.getPrefImportPathBase() != null) {
                    path = applicationPreferences.getPrefImportPathBase();
                }
                JFileChooser fc = new JFileChooser(path);
                int returnVal = fc.showOpenDialog(DataImportWindow.this);

                if (returnVal == JFileChooser.APPROVE_OPTION){
                    File file = fc.getSelectedFile();
                    previouslyPurchasedFileTextField.setText(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathPreviouslypurchased(file.getAbsolutePath());
                    applicationPreferences.setPrefImportPathBase(file.getAbsolutePath());
                }
            }
        });
		button_4.setBounds(390, 360, 54, 29);
		contentPanel.add(button_4);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        importButton = new JButton("Starten");
        importButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
            	// Only rows whose box is selected are checked, in the order articles, volume of
            	// sales, customers, prices, open positions, not-delivered, rabatte, and the check
            	// stops at the first missing file. For example, with articles unchecked and
            	// customers checked with a path that does not exist, the error names the customer
            	// file and nothing starts.
            	if (articlesCheckBox.isSelected() && !fileExists(articlesFileTextField)) {
            		showFileDoesNotExistError("Artikeldatei");
            	}
            	else if (volumeofsalesCheckBox.isSelected() && !fileExists(volumeofsalesFileTextField)) {
            		showFileDoesNotExistError("Umsatzdatei");
            	}
            	else if (customersCheckBox.isSelected() && !fileExists(customersFileTextField)) {
            		showFileDoesNotExistError("Kundendatei");
            	}
            	else if (pricesCheckBox.isSelected() && !fileExists(pricesFileTextField)) {
            		showFileDoesNotExistError("Preisdatei");
            	}
            	else if (openPositionsCheckBox.isSelected() && !fileExists(openPositionsFileTextField)) {
            		showFileDoesNotExistError("Datei mit offenen Posten");
            	}
            	else if (notDeliveredCheckBox.isSelected() && !fileExists(notDeliveredFileTextField)) {
            		showFileDoesNotExistError("Rückstandsdatei");
            	}
            	else if (igRabatteCheckbox.isSelected() && !fileExists(igRabatteFileTextField)) {
            		showFileDoesNotExistError("Rabattdatei");
            	}
            	else {
            		// Both buttons are disabled before work begins, so a second import cannot
            		// start and the dialog cannot be closed through Cancel mid-run.
            		// onImportSuccessfullyFinished and onCancelImport enable them again.
            		importButton.setEnabled(false);
            		cancelButton.setEnabled(false);
            		statusMessageLabel.setText("Import läuft…");
            		startImport();
            	}
            }

            // True when the field text, resolved against the working directory if it is not
            // absolute, names an existing file or directory.
            private boolean fileExists(JTextField textField) {
            	return new File(textField.getText()).exists();
            }

            private void showFileDoesNotExistError(String fileType) {
            	JOptionPane.showMessageDialog(null, "Die angegebene " + fileType + " existiert nicht.\nBitte geben Sie eine existierende Datei an oder deaktivieren Sie den Artikelimport.",
            			"Fehler", JOptionPane.ERROR_MESSAGE);
            }
        });
        importButton.setActionCommand("OK");
        buttonPane.add(importButton);
        // As the default button, Start is also triggered by Enter and runs the same checks.
        getRootPane().setDefaultButton(importButton);

        cancelButton = new JButton("Abbrechen");
        // Closes the dialog without importing. The button is disabled while an import runs and
        // hidden after a successful one.
        cancelButton.addActionListener(new ActionListener() {
        	@Override
        	public void actionPerformed(ActionEvent e) {
        		setVisible(false); // you can't see me!
        		dispose(); // Destroy the JDialog
        	}
        });
        cancelButton.setActionCommand("Cancel");
        buttonPane.add(cancelButton);

        this.setLocationRelativeTo(parent);
        // Application-modal, so the setVisible(true) below blocks the caller until the dialog is
        // hidden: constructing this window returns only after the user closes it.
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // This has to run after every checkbox and button exists, because it calls
        // updateTextFieldsEnabledState and updateImportButton. It also has to run before
        // setVisible, so windowOpened works on the restored states.
        restorePersistedCheckboxStates();
        setVisible(true);
    }

    /**
     * Saves each mapped checkbox's state as a boolean under its key; the rabatte box is not in the
     * map.
     */
    private void persistCheckboxStates() {
    	Map<String, Boolean> keyCheckboxStateMap = new HashMap<>(6);
    	keyCheckboxStateMap.put(PREF_ARTICLES_CHECKBOX_CHECKED, articlesCheckBox.isSelected());
    	keyCheckboxStateMap.put(PREF_VOLUMEOFSALES_CHECKBOX_CHECKED, volumeofsalesCheckBox.isSelected());
    	keyCheckboxStateMap.put(PREF_CUSTOMERS_CHECKBOX_CHECKED, customersCheckBox.isSelected());
    	keyCheckboxStateMap.put(PREF_NOTDELIVERED_CHECKBOX_CHECKED, notDeliveredCheckBox.isSelected());
    	keyCheckboxStateMap.put(PREF_OPENPOSITIONS_CHECKBOX_CHECKED, openPositionsCheckBox.isSelected());
    	keyCheckboxStateMap.put(PREF_PREVIOUSLYPURCHASED_CHECKBOX_CHECKED, previouslyPurchasedCheckBox.isSelected());
    	keyCheckboxStateMap.put(PREF_PRICES_CHECKBOX_CHECKED, pricesCheckBox.isSelected());
    	keyCheckboxStateMap.put(PREF_DELETEDATA_CHECKBOX_CHECKED, clearDataBeforeImportCheckBox.isSelected());

    	for (String key : keyCheckboxStateMap.keySet()) {
    		applicationPreferences.savePreference(key, keyCheckboxStateMap.get(key));
    	}
    }

	/**
	 * Each mapped checkbox takes the stored value, with false passed as the fallback for a key
	 * that has no value yet. The field states and the Start button are then recomputed here,
	 * because setSelected fires no ActionEvent and checkBoxChangedListener would not do it.
	 */
	private void restorePersistedCheckboxStates() {
		Map<String, JCheckBox> keyCheckboxMap = new HashMap<>(6);
		keyCheckboxMap.put(PREF_ARTICLES_CHECKBOX_CHECKED, articlesCheckBox);
		keyCheckboxMap.put(PREF_VOLUMEOFSALES_CHECKBOX_CHECKED, volumeofsalesCheckBox);
		keyCheckboxMap.put(PREF_CUSTOMERS_CHECKBOX_CHECKED, customersCheckBox);
		keyCheckboxMap.put(PREF_NOTDELIVERED_CHECKBOX_CHECKED, notDeliveredCheckBox);
    	keyCheckboxMap.put(PREF_OPENPOSITIONS_CHECKBOX_CHECKED, openPositionsCheckBox);
    	keyCheckboxMap.put(PREF_PREVIOUSLYPURCHASED_CHECKBOX_CHECKED, previouslyPurchasedCheckBox);
		keyCheckboxMap.put(PREF_PRICES_CHECKBOX_CHECKED, pricesCheckBox);
		keyCheckboxMap.put(PREF_DELETEDATA_CHECKBOX_CHECKED, clearDataBeforeImportCheckBox);

		for (String key : keyCheckboxMap.keySet()) {
			boolean checked = applicationPreferences.getBoolean(key, false);
			keyCheckboxMap.get(key).setSelected(checked);
		}

		updateTextFieldsEnabledState();
		updateImportButton();
	}

    /**
     * Each path field and its chooser button follow their checkbox. For example, unchecking prices
     * disables pricesFileTextField and priceSelectButton; the text stays in the field but is
     * ignored at import time.
     */
    private void updateTextFieldsEnabledState() {
        articlesFileTextField.setEnabled(articlesCheckBox.isSelected());
        articleSelectButton.setEnabled(articlesCheckBox.isSelected());

        pricesFileTextField.setEnabled(pricesCheckBox.isSelected());
        priceSelectButton.setEnabled(pricesCheckBox.isSelected());

        customersFileTextField.setEnabled(customersCheckBox.isSelected());
        customerSelectButton.setEnabled(customersCheckBox.isSelected());

        openPositionsFileTextField.setEnabled(openPositionsCheckBox.isSelected());
        openPositionSelectButton.setEnabled(openPositionsCheckBox.isSelected());
        
        igRabatteFileTextField.setEnabled(igRabatteCheckbox.isSelected());
        igRabatteSelectButton.setEnabled(igRabatteCheckbox.isSelected());

        notDeliveredFileTextField.setEnabled(notDeliveredCheckBox.isSelected());
        notDeliveredSelectButton.setEnabled(notDeliveredCheckBox.isSelected());

        volumeofsalesFileTextField.setEnabled(volumeofsalesCheckBox.isSelected());
        volumeofsalesSelectButton.setEnabled(volumeofsalesCheckBox.isSelected());
    }

    /**
     * Start is enabled when at least one of these seven type boxes is selected. The clear-data box
     * alone leaves it disabled, and the previously purchased box does not count.
     */
    private void updateImportButton() {
        boolean noCheckboxSelected = !articlesCheckBox.isSelected() && !customersCheckBox.isSelected()
                && !pricesCheckBox.isSelected() && !openPositionsCheckBox.isSelected()
                && !igRabatteCheckbox.isSelected() && !volumeofsalesCheckBox.isSelected() && !notDeliveredCheckBox.isSelected();
        importButton.setEnabled(!noCheckboxSelected);
    }

    /**
     * The progress bar is indeterminate for the whole run. Without clear-data the import is
     * prepared straight away on the calling thread. With it, ClearDatabaseTask.runAsync first
     * clears the tables of each selected type, and the import starts only from its completion
     * callback, so it never runs ahead of the clearing.
     */
    private void startImport() {
        final boolean deleteBeforeImport = clearDataBeforeImportCheckBox.isSelected();
        Injector injector = Main.getInjector();

        progressBar.setIndeterminate(true);

        if (deleteBeforeImport) {
            Collection<Table> tablesToClear = new ArrayList<>();

            if (articlesCheckBox.isSelected()) {
                tablesToClear.add(injector.getInstance(TableArticles.class));
            }
            if (volumeofsalesCheckBox.isSelected()) {
                tablesToClear.add(injector.getInstance(TableVolumeOfSales.class));
            }
            // A customer import clears both the customers table and the users table.
            if (customersCheckBox.isSelected()) {
                tablesToClear.add(injector.getInstance(TableCustomers.class));
                tablesToClear.add(injector.getInstance(TableUsers.class));
            }
            if (pricesCheckBox.isSelected()) {
				// With the IngeGlas module active, TableIgPreise is cleared instead of
				// TablePrices, using the flag set in windowOpened.
				if( moduleIngeGlasActivated ){
					tablesToClear.add(injector.getInstance(TableIgPreise.class));
				}  else  {
					tablesToClear.add(injector.getInstance(TablePrices.class));
				}
			}
			if (openPositionsCheckBox.isSelected()) {
				tablesToClear.add(injector.getInstance(TableOpenPositions.class));
			}
			if (notDeliveredCheckBox.isSelected()) {
				tablesToClear.add(injector.getInstance(TableNotDelivered.class));
			}
			if (igRabatteCheckbox.isSelected()) {
				tablesToClear.add(injector.getInstance(TableIgRabatte.class));
			}
			
			ClearDatabaseTask clearDatabaseTask = new ClearDatabaseTask(tablesToClear);
			clearDatabaseTask.addOnClearDatabaseTaskFinishedListener(new ClearDatabaseTask.OnClearDatabaseTaskFinishedListener() {
				@Override
				public void onDatabaseCleared() {
					// The listener is registered only in the branch where deleteBeforeImport is
					// true, so every device is flagged for a complete sync before the import
					// starts.
					if (deleteBeforeImport) {
						try {
							IDeviceStatusDao deviceStatusDao = Main.getInjector().getInstance(IDeviceStatusDao.class);
							deviceStatusDao.setCompleteSyncRequiredForAllDevices(true);
						} catch (OperationFailedException e) {
							// ignored, the import continues regardless
						}
					}
					
					try {
						// A FileNotFoundException from setting up the task is rethrown unchecked
						// from inside the clearing callback.
						runImportTask2();
					} catch (FileNotFoundException e) {
						throw new RuntimeException(e);
					}
				}

				@Override
				public void onDatabaseClearingFailed(Throwable cause) {
					progressBar.setIndeterminate(false);
					JOptionPane.showMessageDialog(null, "Beim Löschen der Datenbank ist ein Fehler aufgetreten", "Fehler", JOptionPane.ERROR_MESSAGE);
					throw new RuntimeException(cause);
				}
			});
			
			clearDatabaseTask.runAsync();
		} else {
			try {
				runImportTask2();
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * A File is built from the field text of each selected type and handed to ImportTask2.
	 * Unselected types stay null so the policy map below can still list them. Both listeners are
	 * registered before prepareImport so its callbacks reach them.
	 */
	private void runImportTask2() throws FileNotFoundException {
		final ImportTask2 task = Main.getInjector().getInstance(ImportTask2.class);

		// These locals are final so the anonymous listeners below can capture them for the policy
		// map.
		final File priceImportFile;
		if (pricesCheckBox.isSelected()) {
			priceImportFile = new File(pricesFileTextField.getText());
			task.setPriceFile(priceImportFile);
		} else {
			priceImportFile = null;
		}

		final File articleImportFile;
		if (articlesCheckBox.isSelected()) {
			articleImportFile = new File(articlesFileTextField.getText());
			task.setArticleFile(articleImportFile);
		} else {
			articleImportFile = null;
		}

		final File volumeofsalesImportFile;
		if (volumeofsalesCheckBox.isSelected()) {
			volumeofsalesImportFile = new File(volumeofsalesFileTextField.getText());
			task.setVolumeOfSalesFile(volumeofsalesImportFile);
		} else {
			volumeofsalesImportFile = null;
		}

		final File customerImportFile;
		if (customersCheckBox.isSelected()) {
			customerImportFile = new File(customersFileTextField.getText());
			task.setCustomerFile(customerImportFile);
		} else {
			customerImportFile = null;
		}

		final File openPositionImportFile;
		if (openPositionsCheckBox.isSelected()) {
			openPositionImportFile = new File(openPositionsFileTextField.getText());
			task.setOpenPositionFile(openPositionImportFile);
		} else {
			openPositionImportFile = null;
		}

		final File notDeliveredImportFile;
		if (notDeliveredCheckBox.isSelected()) {
			notDeliveredImportFile = new File(notDeliveredFileTextField.getText());
			task.setNotDeliveredFile(notDeliveredImportFile);
		} else {
			notDeliveredImportFile = null;
		}
                
		final File rabatteImportFile;
		if (igRabatteCheckbox.isSelected()) {
			rabatteImportFile = new File(igRabatteFileTextField.getText());
			task.setRabattFile(rabatteImportFile);
		} else {
			rabatteImportFile = null;
		}
                
		task.addOnImportPreparedListener(new ImportTask2.OnImportPreparedListener() {
			@Override
			public void onImportPrepared(MessagePool messagePool) {
				try {
					// The message pool decides the path. With zero messages the import runs at
					// once with null policies. Otherwise ImportMessageWindow shows the messages,
					// and its listener either continues with the chosen policy or cancels.
					int messageCount = messagePool.getCount();
					if (messageCount == 0) {
						task.performImport(null);
					} else {
						ImportMessageWindow window = new ImportMessageWindow(DataImportWindow.this, applicationPreferences, messagePool);
						window.setImportMessageWindowListener(importMessageWindowListener);
						window.setVisible(true);
					}
				} catch (OperationFailedException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onImportPreparationFailed(Throwable cause) {
				// The spinner stops and the cause is rethrown unchecked to whatever thread invoked
				// this callback.
				progressBar.setIndeterminate(false);
				throw new RuntimeException(cause);
			}
			
			// A field of the anonymous listener, set when that listener object is created, so it
			// already exists when onImportPrepared passes it to the window.
			final ImportMessageWindow.ImportMessageWindowListener importMessageWindowListener = new ImportMessageWindow.ImportMessageWindowListener() {

				@Override
				public void onContinueImport(AbstractImporter.ImportPolicy policy) {
					// The one chosen policy is applied to every file. Unselected types add a null
					// key, and HashMap allows a single null key, so they collapse into one entry.
					// For example, with only prices and articles selected the map holds three
					// entries.
					Map<File, AbstractImporter.ImportPolicy> policies = new HashMap<>();
					policies.put(priceImportFile, policy);
					policies.put(articleImportFile, policy);
					policies.put(volumeofsalesImportFile, policy);
					policies.put(customerImportFile, policy);
					policies.put(openPositionImportFile, policy);
					policies.put(notDeliveredImportFile, policy);				
					policies.put(rabatteImportFile, policy);
					
					task.performImport(policies);
				}

				@Override
				public void onCancelImport() {
					// The status shows the import as cancelled, the bar is set to full, and both
					// buttons are enabled again with the original Start listener still attached,
					// so the user can change the selections and start again.
					statusMessageLabel.setText("Import abgebrochen");
					progressBar.setIndeterminate(false);
					progressBar.setValue(100);		
					importButton.setEnabled(true);
					cancelButton.setEnabled(true);
				}
			};
		});

		task.addOnImportPerformedListener(new ImportTask2.OnImportPerformedListener() {
			@Override
			public void onImportSuccessful() {
				onImportSuccessfullyFinished();
			}

			@Override
			public void onImportFailed(Throwable cause) {
				// The trace is printed, then onTaskCompletedWithError receives the cause, so the
				// status line shows the exception's simple class name.
				cause.printStackTrace();
				onTaskCompletedWithError(Optional.of(cause));
			}
		});
		
		task.prepareImport();
	}
	
	/**
	 * Turns Start into a close button: the text changes, Cancel is hidden and the listener is
	 * replaced.
	 */
	private void onImportSuccessfullyFinished() {
		statusMessageLabel.setText("Import erfolgreich beendet");
		progressBar.setIndeterminate(false);
		progressBar.setValue(100);		
		importButton.setEnabled(true);
		importButton.setText("Schliessen");
		cancelButton.setEnabled(true);
		cancelButton.setVisible(false);

		// Index 0 is the checking listener added in the constructor, the only one registered on
		// importButton, so removing it stops a later click from starting another import.
		importButton.removeActionListener(importButton.getActionListeners()[0]); // remove previous action listener
		importButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false); // you can't see me!
				dispose(); // Destroy the JDialog
			}
		});
	}

	/**
	 * The status shows the cause's simple class name when a cause is present, for example "Fehler
	 * beim Importieren: FileNotFoundException", and generic text when it is absent. The bar
	 * returns to 0, not to 100 as after success, and the same listener swap makes the button close
	 * the dialog.
	 */
	private void onTaskCompletedWithError(Optional<Throwable> optionalError) {
		if (optionalError.isPresent()) {
			String errorName = optionalError.get().getClass().getSimpleName();
			statusMessageLabel.setText("Fehler beim Importieren: " + errorName);
			importButton.setText("Schliessen");
		} else {
			statusMessageLabel.setText("Fehler beim Importieren: Unbekannter Fehler");
			importButton.setText("Schliessen");
		}

		progressBar.setIndeterminate(false);
		progressBar.setValue(0);
		importButton.setEnabled(true);

		importButton.removeActionListener(importButton.getActionListeners()[0]); // remove previous action listener
		importButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setVisible(false); // you can't see me!
				dispose(); // Destroy the JDialog
			}
		});
	}

	/**
	 * These fields are declared last but assigned in the constructor before any method uses them.
	 * The rabatte pair is read by the file checks, updateTextFieldsEnabledState,
	 * updateImportButton and the import code. The previously purchased pair is touched only by the
	 * constructor, windowOpened and the persist and restore maps.
	 */
	private JCheckBox previouslyPurchasedCheckBox;
	private JTextField previouslyPurchasedFileTextField;
	private JCheckBox igRabatteCheckbox;
	private JTextField igRabatteFileTextField;
}
