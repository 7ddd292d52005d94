package belsaro.ui.windows;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.io.FileUtils;

import belsaro.ApplicationPreferences;
import belsaro.Constants;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.dao.IOrderDao;
import belsaro.database.dao.IPositionDao;
import belsaro.database.data.Customer;
import belsaro.database.data.Order;
import belsaro.database.data.Position;
import belsaro.database.exceptions.NoResultException;
import belsaro.documents.pdf.PdfAuftragFactory;
import belsaro.documents.pdf.PdfDocument;
import belsaro.exceptions.OperationFailedException;
import belsaro.ui.dialogs.PDFProcessingDialog;
import belsaro.ui.dialogs.PrintStatisticsDialog;
import belsaro.utils.OrderCalculator;

public class OrderTableWindow2 extends JDialog implements ActionListener {
    private static final String ZUGEHOERIGE_POSITIONEN = "Zugehörige Positionen";
    private javax.swing.JPanel contentPane;
    private JTable positionTable;
    private JTable orderTable;
    private JLabel labelZugehPositionen;
    private JTextField searchTextField;

    private JMenuItem closeMenuItem;
    private JMenuItem printStatsMenuItem;
    private JMenuItem printSelectedOrdersMenuItem;
    private JMenuItem deleteSelectedOrdersMenuItem;

    private ApplicationPreferences applicationPreferences;
    private IOrderDao orderDao;
    private IPositionDao positionDao;
    private ICustomerDao customerDao;
    private PdfAuftragFactory pdfAuftragFactory;

    private TableModel orderModel;
    private TableModel positionModel;
    private List<Order> orders;
    private Map<Integer, String> vertreternummern;

    private TableRowSorter<TableModel> orderTableRowSorter;
    private ListSelectionListener orderSelectionListener;

    private WindowAdapter windowListener;

    @Inject
    public OrderTableWindow2(
            @Assisted
            JFrame parent,
            ApplicationPreferences applicationPreferences,
            IOrderDao orderDao,
            IPositionDao positionDao,
            ICustomerDao customerDao,
            PdfAuftragFactory pdfAuftragFactory
    ) {
        super(parent);

        $$$setupUI$$$();

        orderSelectionListener = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                onOrderSelectionChanged();
            }
        };

        windowListener = new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
                int width = OrderTableWindow2.this.getWidth();
                int height = OrderTableWindow2.this.getHeight();
                boolean maximized = false;
                ApplicationPreferences.WindowStatePreference windowState =
                        new ApplicationPreferences.WindowStatePreference(width, height, maximized);
                OrderTableWindow2.this.applicationPreferences.saveWindowState("tablewindow", windowState);
            }
        };

        this.applicationPreferences = applicationPreferences;
        this.orderDao = orderDao;
        this.positionDao = positionDao;
        this.customerDao = customerDao;
        this.pdfAuftragFactory = pdfAuftragFactory;
        this.orderModel = new OrderTableModel();
        this.positionModel = new PositionTableModel(null);

        loadData();

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowEvent) {

                DefaultTableColumnModel colModel = (DefaultTableColumnModel) orderTable.getColumnModel();
                for (int i = 0; i <= 11; i++) {
                    TableColumn col = colModel.getColumn(i);

                    switch (i) {
                        case 0:
                            applicationPreferences.setLaufnummerTableWidth(col.getWidth());
                            break;
                        case 1:
                            applicationPreferences.setBelegnummerTableWidth(col.getWidth());
                            break;
                        case 2:
                            applicationPreferences.setBelegartTableWidth(col.getWidth());
                            break;
                        case 3:
                            applicationPreferences.setKundenNummerTableWidth(col.getWidth());
                            break;
                        case 4:
                            applicationPreferences.setMitarbeiterNummerTableWidth(col.getWidth());
                            break;
                        case 5:
                            applicationPreferences.setVertreterNummerTableWidth(col.getWidth());
                            break;
                        case 6:
                            applicationPreferences.setLieferdatumTableWidth(col.getWidth());
                            break;
                        case 7:
                            applicationPreferences.setKennzeichenTableWidth(col.getWidth());
                            break;
                        case 8:
                            applicationPreferences.setErfasstAmTableWidth(col.getWidth());
                            break;
                        case 9:
                            applicationPreferences.setErfasstVonTableWidth(col.getWidth());
                            break;
                        case 10:
                            applicationPreferences.setErfasstBisTableWidth(col.getWidth());
                            break;
                        case 11:
                            applicationPreferences.setNameTableWidth(col.getWidth());
                            break;
                        case 12:
                            applicationPreferences.setOrtTableWidth(col.getWidth());
                            break;
                    }


                }
            }
        });
    }

    private Runnable setModelRunnable = new Runnable() {
        @Override
        public void run() {
            positionTable.setModel(positionModel);
            orderTable.setModel(orderModel);

            adjustCellRendering(positionTable);
            adjustCellRendering(orderTable);

            orderTableRowSorter = new TableRowSorter<TableModel>(orderModel);
            orderTable.setRowSorter(orderTableRowSorter);
            positionTable.setRowSorter(new TableRowSorter<TableModel>(positionModel));
        }
    };

    public void loadData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    orders = orderDao.getAll();

                    try {
                        loadVertreternummern(orders);
                    } catch (OperationFailedException e) {
                        vertreternummern = Collections.emptyMap();
                    }

                } catch (OperationFailedException e) {
                    e.printStackTrace();
                    orders = Collections.emptyList();
                }
                EventQueue.invokeLater(setModelRunnable);
            }

            private void loadVertreternummern(List<Order> orders) throws OperationFailedException {
                vertreternummern = new HashMap<Integer, String>();
                for (Order o : orders) {
                    try {
                        Customer customer = customerDao.loadCustomerByKundennummer(o.getKundennummer());
                        vertreternummern.put(o.getLaufnummer(), customer.getVertreternummer());
                    } catch (NoResultException e) {
                        vertreternummern.put(o.getLaufnummer(), "");
                    }
                }
            }
        }.start();
    }

    public void showWindow() {
        labelZugehPositionen.setText(ZUGEHOERIGE_POSITIONEN);

        searchTextField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateRowFilter();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                updateRowFilter();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {

            }
        });

        orderTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        orderTable.getSelectionModel().addListSelectionListener(orderSelectionListener);

        ApplicationPreferences.WindowStatePreference defaultWindowState =
                new ApplicationPreferences.WindowStatePreference(800, 500, false);
        ApplicationPreferences.WindowStatePreference restoredWindowState =
                applicationPreferences.loadWindowState("tablewindow" , defaultWindowState);

        addMenuBar();

        JFrame.setDefaultLookAndFeelDecorated(true);
        setTitle("Aufträge");
        setContentPane(contentPane);
        addWindowListener(windowListener);
        setMinimumSize(new Dimension(800, 500));
        Dimension preferredSize = new Dimension(restoredWindowState.getWidth(), restoredWindowState.getHeight());
        setPreferredSize(preferredSize);
        setSize(preferredSize);
        setLocationRelativeTo(null);
        setModal(true);
        setVisible(true);
    }

    private void addMenuBar() {
        final int menuSkKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        // File menu
        printStatsMenuItem = new JMenuItem("Statistiken drucken\u2026");
        printStatsMenuItem.addActionListener(this);
        printStatsMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_P, menuSkKeyMask | KeyEvent.ALT_MASK));

        printSelectedOrdersMenuItem = new JMenuItem("Ausgewählte Aufträge drucken");
        printSelectedOrdersMenuItem.addActionListener(this);
        printSelectedOrdersMenuItem.setEnabled(false);
        printSelectedOrdersMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_P, menuSkKeyMask));

        closeMenuItem = new JMenuItem("Schliessen");
        closeMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_W, menuSkKeyMask));
        closeMenuItem.addActionListener(this);

        JMenu fileMenu = new JMenu("Datei");
        fileMenu.add(printStatsMenuItem);
        fileMenu.add(printSelectedOrdersMenuItem);
        fileMenu.addSeparator();
        fileMenu.add(closeMenuItem);

        // Edit menu
        deleteSelectedOrdersMenuItem = new JMenuItem("Ausgewählte Aufträge löschen\u2026");
        deleteSelectedOrdersMenuItem.addActionListener(this);
        deleteSelectedOrdersMenuItem.setEnabled(false);
        deleteSelectedOrdersMenuItem.setAccelerator(
                KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, menuSkKeyMask));

        JMenu editMenu = new JMenu("Bearbeiten");
        editMenu.add(deleteSelectedOrdersMenuItem);

        // Menubar
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        setJMenuBar(menuBar);
    }

    private void adjustCellRendering(JTable table) {
		/* the order table gets its saved column widths restored;
		 * other tables get the highlighting renderer and auto-sized columns
		 */
        if (table == orderTable) {
            DefaultTableColumnModel colModel = (DefaultTableColumnModel) orderTable.getColumnModel();
            for (int i = 0; i <= 11; i++) {
                TableColumn col = colModel.getColumn(i);

                switch (i) {
                    case 0:
                        col.setPreferredWidth(applicationPreferences.getLaufnummerTableWidth());
                        break;
                    case 1:
                        col.setPreferredWidth(applicationPreferences.getBelegnummerTableWidth());
                        break;
                    case 2:
                        col.setPreferredWidth(applicationPreferences.getBelegartTableWidth());
                        break;
                    case 3:
                        col.setPreferredWidth(applicationPreferences.getKundenNummerTableWidth());
                        break;
                    case 4:
                        col.setPreferredWidth(applicationPreferences.getMitarbeiterNummerTableWidth());
                        break;
                    case 5:
                        col.setPreferredWidth(applicationPreferences.getVertreterNummerTableWidth());
                        break;
                    case 6:
                        col.setPreferredWidth(applicationPreferences.getLieferdatumTableWidth());
                        break;
                    case 7:
                        col.setPreferredWidth(applicationPreferences.getKennzeichenTableWidth());
                        break;
                    case 8:
                        col.setPreferredWidth(applicationPreferences.getErfasstAmTableWidth());
                        break;
                    case 9:
                        col.setPreferredWidth(applicationPreferences.getErfasstVonTableWidth());
                        break;
                    case 10:
                        col.setPreferredWidth(applicationPreferences.getErfasstBisTableWidth());
                        break;
                    case 11:
                        col.setPreferredWidth(applicationPreferences.getNameTableWidth());
                        break;
                    case 12:
                        col.setPreferredWidth(applicationPreferences.getOrtTableWidth());
                        break;
                }
            }

            return;
        }


        for (Enumeration<TableColumn> en = table.getColumnModel().getColumns(); en.hasMoreElements(); ) {
            TableColumn tc = en.nextElement();
            tc.setCellRenderer(new TableWindow.HighlightingTableCellRenderer());
        }

		/*
         * this part here will adjust the default column widths
		 */
        for (int i = 0; i < table.getColumnCount(); i++) {
            DefaultTableColumnModel colModel = (DefaultTableColumnModel) table.getColumnModel();
            TableColumn col = colModel.getColumn(i);
            int width = 0;

            // Get maximum width of column data
            for (int r = 0; r < table.getRowCount(); r++) {
                TableCellRenderer renderer = table.getCellRenderer(r, i);

                Component comp = renderer.getTableCellRendererComponent(
                        table, table.getValueAt(r, i), false, false, r, i);

                width = Math.max(width, comp.getPreferredSize().width);
            }

            int computedWidth = width + 16;

            if (computedWidth < 40) {
                col.setPreferredWidth(40);
            } else {
                col.setPreferredWidth(computedWidth);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == closeMenuItem) {
            dispose();
        } else if (source == deleteSelectedOrdersMenuItem) {
            onDeleteSelectedOrdersPressed();
        } else if (source == printStatsMenuItem) {
            new PrintStatisticsDialog(this).setVisible(true);
        } else if (source == printSelectedOrdersMenuItem) {
            onPrintSelectedOrdersPressed();
        }

    }

    private void updateRowFilter() {
        String text = searchTextField.getText();
        if (text.trim().length() == 0) {
            orderTableRowSorter.setRowFilter(null);
        } else {
            orderTableRowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + text));
        }
    }

    // Selected rows of the order table, converted from view to model indices
    private int[] getSelectedModelRows() {
        int[] selectedRows = orderTable.getSelectedRows();
        for (int i = 0; i < selectedRows.length; i++) {
            selectedRows[i] = orderTable.convertRowIndexToModel(selectedRows[i]);
        }
        return selectedRows;
    }

    private void onDeleteSelectedOrdersPressed() {
        int[] selectedRows = getSelectedModelRows();
        int result = JOptionPane.showConfirmDialog(
                this, selectedRows.length + " Aufträge werden gelöscht. Fortfahren?", "Löschen?",
                JOptionPane.OK_CANCEL_OPTION);

        if (result == JOptionPane.OK_OPTION) {
            try {
                OrderTableModel model = (OrderTableModel)orderTable.getModel();
                Collection<Order> deleteCandidates = model.removeEntries(selectedRows);
                orderDao.deleteAll(deleteCandidates);
                JOptionPane.showMessageDialog(
                        this, selectedRows.length + " Aufträge erfolgreich gelöscht");
            } catch (OperationFailedException e) {
                JOptionPane.showMessageDialog(
                        this, "Beim Löschen der Aufträge trat ein Fehler auf", "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void onPrintSelectedOrdersPressed() {
        int[] selectedRows = getSelectedModelRows();

        List<PdfDocument> pdfs = new ArrayList<PdfDocument>(selectedRows.length);
        for (int row : selectedRows) {
            Order o = orders.get(row);
            File outputFile = new File(Constants.PDF_OUTPUT_DIR, String.format("Auftrag %d.pdf", o.getLaufnummer()));
            PdfDocument pdf = pdfAuftragFactory.createPdfAuftrag(o, outputFile);
            pdfs.add(pdf);
        }

        PDFProcessingDialog dialog = new PDFProcessingDialog(this);
        dialog.run(pdfs, PDFProcessingDialog.PDFTask.GENERATE, new PDFProcessingDialog.OnFinishedListener() {
            @Override
            public void onPdfProcessingFinished(Collection<PdfDocument> pdfs) {
                onPdfsGenerated(pdfs);
            }
        });
    }

    private void onPdfsGenerated(Collection<PdfDocument> pdfs) {
        if (pdfs == null || pdfs.size() == 0) {
            return;
        }

        Object[] options = {"Abbrechen", "Drucken", "Als PDF speichern"};

        String successMsg = pdfs.size() == 1
                ? "Die ausgewählte Datei wurde erfolgreich erzeugt." :
                "Die ausgewählten Dateien wurden erfolgreich erzeugt.";
        String prompt = successMsg + " Wie wollen Sie weiter verfahren?";

        int result = JOptionPane.showOptionDialog(null, prompt, "Speichern oder Drucken?",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                options[1]);

        switch (result) {
            case 1:
                // Drucken
                PDFProcessingDialog printDialog = new PDFProcessingDialog(this);
                printDialog.run(pdfs, PDFProcessingDialog.PDFTask.PRINT, new PDFProcessingDialog.OnFinishedListener() {
                    @Override
                    public void onPdfProcessingFinished(Collection<PdfDocument> pdfs) {
                        showPrintSuccessDialog(pdfs.size());
                    }
                });
                break;

            case 2:
                // Speichern
                try {
                    showSaveDialog(new ArrayList<PdfDocument>(pdfs));
                    showSaveSuccessDialog(pdfs.size());
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(null, "Die Dateien konnten nicht gespeichert werden: " + e.getMessage(),
                            "Fehler", JOptionPane.ERROR_MESSAGE);
                }
                break;
            default:
                break;
        }
    }

    private void showSaveDialog(List<PdfDocument> pdfs) throws IOException {
        JFileChooser fc = new JFileChooser();

        if (pdfs.size() == 1) {
            File defaultTargetFile = new File(
                    System.getProperty("user.home"),
                    pdfs.get(0).getOutputFile().getName());
            fc.setSelectedFile(defaultTargetFile);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fc.setMultiSelectionEnabled(false);

            if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                FileUtils.copyFile(pdfs.get(0).getOutputFile(), fc.getSelectedFile());
            }
        } else {
            File defaultTargetFile = new File(System.getProperty("user.home"));
            fc.setSelectedFile(defaultTargetFile);
            fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fc.setMultiSelectionEnabled(false);
            fc.setAcceptAllFileFilterUsed(false);

            if (fc.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
                for (PdfDocument pdf : pdfs) {
                    File sourceFile = pdf.getOutputFile();
                    File destFile = new File(fc.getSelectedFile(), pdf.getOutputFile().getName());
                    FileUtils.copyFile(sourceFile, destFile);
                }
            }
        }
    }

    private void showPrintSuccessDialog(int numOfDocuments) {
        String orders = getOrdersString(numOfDocuments);
        JOptionPane.showMessageDialog(null, orders + " erfolgreich gedruckt", "Drucken erfolgreich",
                JOptionPane.INFORMATION_MESSAGE);
    }

    private void showSaveSuccessDialog(int numOfDocuments) {
        String orders = getOrdersString(numOfDocuments);
        JOptionPane.showMessageDialog(null, orders + " erfolgreich gespeichert", "Speichern erfolgreich",
                JOptionPane.INFORMATION_MESSAGE);
    }

    private String getOrdersString(int numOfDocuments) {
        return numOfDocuments == 1
                ? String.format("%d Auftrag", numOfDocuments)
                : String.format("%d Aufträge", numOfDocuments);
    }

    private void onOrderSelectionChanged() {
        int[] selectedRows = getSelectedModelRows();
        boolean atLeastOneRowSelected = selectedRows != null && selectedRows.length > 0;
        printSelectedOrdersMenuItem.setEnabled(atLeastOneRowSelected);
        deleteSelectedOrdersMenuItem.setEnabled(atLeastOneRowSelected);

        boolean isOneRowSelected = selectedRows != null && selectedRows.length == 1;
        Order order = null;
        if (isOneRowSelected) {
            order = orders.get(selectedRows[0]);
            Long orderId = order.getId();
            try{
                order = this.orderDao.getOrderWithPositionById(orderId);
            } catch (Exception e2){
                System.out.println(e2);
            }
            int numPositions = order.getPositionen() != null ? order.getPositionen().size() : 0;
            labelZugehPositionen.setText(ZUGEHOERIGE_POSITIONEN + " (" + numPositions + ")");
        } else {
            labelZugehPositionen.setText(ZUGEHOERIGE_POSITIONEN);
        }

        positionModel = new PositionTableModel(order);
        positionTable.setModel(positionModel);
        positionTable.setRowSorter(new TableRowSorter<TableModel>(positionModel));
        adjustCellRendering(positionTable);
    }

	private class OrderTableModel extends AbstractTableModel {

		/*
         * column headers of the order table
		 */
        private final String[] columns = new String[] {
                "Laufnummer",  "Beleg-Nr.", "Belegart", "Kundennummer", "Mitarb. Nr.", "Verteter Nr." ,
                "Lieferdatum", "Liefer-KW", "Bel.rabatt", "Erfassungsdatum", "Belegtext", "Name1", "Name2", "Strasse", "PLZ", "Ort", "Auftragswert"
        };

        private OrderCalculator orderCalculator;

		public OrderTableModel() {
            orderCalculator = new OrderCalculator();
		}

        public Collection<Order> removeEntries(int[] indices) {
            List<Order> removedOrders = new ArrayList<Order>(indices.length);

            for (int row : indices) {
                removedOrders.add(orders.get(row));
            }

            orders.removeAll(removedOrders);
            // The removed rows need not be adjacent, so the table and its sorter reload all rows.
            fireTableDataChanged();

            return removedOrders;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                case 5:
                    return false;
                default:
                    return true;
            }
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            try {
                Order order = orders.get(rowIndex);

                switch (columnIndex) {
                    case 0:
                        order.setLaufnummer(TableWindow.parseIntegerOrShowError((String)value));
                        break;
                    case 1:
                        order.setBelegnummer((String)value);
                        break;
                    case 2:
                        order.setBelegart((String)value);
                        break;
                    case 3:
                        order.setKundennummer((String)value);
                        break;
                    case 4:
                        order.setMitarbeiternummer((String)value);
                        break;
                    case 5:
                        order.setVertreternummer((String)value);
                        break;
                    case 6:
                        order.setLieferdatum((String)value);
                        break;
                    case 7:
                        order.setLieferKw((String)value);
                        break;
                    case 8:
                        order.setBelegrabatt((String)value);
                        break;
                    case 9:
                        order.setErfasstAmDatum((String)value);
                        break;
                    case 10:
                        order.setBelegtext((String)value);
                        break;
                    case 11:
                        order.setName1((String)value);
                        break;
                    case 12:
                        order.setName2((String)value);
                        break;
                    case 13:
                        order.setStrasse((String)value);
                        break;
                    case 14:
                        order.setPlz((String)value);
                        break;
                    case 15:
                        order.setOrt((String)value);
                        break;
                    case 16:
                        order.setSum(TableWindow.parseBigDecimalOrShowError((String)value, "Preis"));
                        break;
                }

                orderDao.save(order);
                fireTableCellUpdated(rowIndex, columnIndex);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (OperationFailedException e){
                showChangesCouldNotBeSavedError();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Order order = orders.get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return TableWindow.formatNumber(order.getLaufnummer());
                case 1:
                    return TableWindow.formatString(order.getBelegnummer());
                case 2:
                    return TableWindow.formatString(""+order.getBelegart());
                case 3:
                    return TableWindow.formatString(""+order.getKundennummer());
                case 4:
                    return TableWindow.formatString(""+order.getMitarbeiternummer());
                case 5:
                    return TableWindow.formatString(order.getVertreternummer());
                case 6:
                    return TableWindow.formatString(order.getLieferdatum());
                case 7:
                    return TableWindow.formatString(order.getLieferKw());
                case 8:
                    return TableWindow.formatString(order.getBelegrabatt());
                case 9:
                    return TableWindow.formatString(order.getErfasstAmDatum());
                case 10:
                    return TableWindow.formatString(""+order.getBelegtext());
                case 11:
                    return TableWindow.formatString(""+order.getName1());
                case 12:
                    return TableWindow.formatString(order.getName2());
                case 13:
                    return TableWindow.formatString(""+order.getStrasse());
                case 14:
                    return TableWindow.formatString(order.getPlz());
                case 15:
                    return TableWindow.formatString(order.getOrt());
                case 16:
                    return TableWindow.formatString(""+order.getSum());
                case 17:
                    return TableWindow.formatString(order.getErfasstAmDatum());
                case 18:
                    return TableWindow.formatTime(order.getErfasstVonZeit());
                case 19:
                    return TableWindow.formatTime(order.getErfasstBisZeit());
                case 20:
                    return TableWindow.formatString(order.getBelegtext());
                case 21:
                    return TableWindow.formatString(order.getAbFax());
                case 22:
                    return TableWindow.formatString(order.getAbMail());
                case 23:
                    return TableWindow.formatString(order.getName1());
                case 24:
                    return TableWindow.formatString(order.getName2());
                case 25:
                    return TableWindow.formatString(order.getStrasse());
                case 26:
                    return TableWindow.formatString(order.getPlz());
                case 27:
                    return TableWindow.formatString(order.getOrt());
                case 28:
                    return TableWindow.formatString(order.getEmail());
                case 29:
                    return TableWindow.formatString(order.getPreislistenkennzeichen());
                case 30:
                    return TableWindow.formatString(order.getEmpfangsdatum());
                case 31:
                    return TableWindow.formatString(order.getExportiert());
                case 32:
                    return TableWindow.formatString(order.getSignaturFile());
                case 33:
                    return TableWindow.formatString(order.getLaenderkennzeichen());
                case 34:
                    return TableWindow.formatString(order.getZusatz1());
                case 35:
                    return TableWindow.formatString(order.getZusatz2());
                case 36:
                    return TableWindow.formatString(order.getZusatz3());
                case 37:
                    return TableWindow.formatPrice(order.getSum());
                case 38:
                    return TableWindow.formatString(order.getNeu_sprachcode());
                case 39:
                    return TableWindow.formatString(order.getNeu_plz());
                case 40:
                    return TableWindow.formatString(order.getNeu_postfach());
                case 41:
                    return TableWindow.formatString(order.getNeu_ansprechpartner());
                case 42:
                    return TableWindow.formatString(order.getNeu_telefon());
                case 43:
                    return TableWindow.formatString(order.getNeu_mobil());
                case 44:
                    return TableWindow.formatString(order.getNeu_fax());
                case 45:
                    return TableWindow.formatString(order.getNeu_mitarbeiternummer());
                case 46:
                    return TableWindow.formatString(order.getNeu_nameBank());
                case 47:
                    return TableWindow.formatString(order.getNeu_iban());
                case 48:
                    return TableWindow.formatString(order.getNeu_einkaufsverband());
                case 49:
                    return TableWindow.formatString(order.getNeu_ustCode());

                default:
                    return "";
            }
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }

        @Override
        public int getRowCount() {
            return orders.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }
    }

    private void showChangesCouldNotBeSavedError() {
        JOptionPane.showMessageDialog(null, "Die Änderungen konnten nicht gespeichert werden", "Fehler", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        final JPanel panel1 = new JPanel();
        contentPane = panel1;
        panel1.setLayout(new GridLayoutManager(6, 2, new Insets(10, 10, 10, 10), -1, -1, false, false));
        final JScrollPane scrollPane1 = new JScrollPane();
        panel1.add(scrollPane1, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JTable table1 = new JTable();
        orderTable = table1;
        scrollPane1.setViewportView(table1);
        final JScrollPane scrollPane2 = new JScrollPane();
        panel1.add(scrollPane2, new GridConstraints(5, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JTable table2 = new JTable();
        positionTable = table2;
        scrollPane2.setViewportView(table2);
        final JLabel label1 = new JLabel();
        label1.setText("Aufträge");
        panel1.add(label1, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        labelZugehPositionen = label2;
        label2.setText("Zugehörige Positionen");
        panel1.add(label2, new GridConstraints(4, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        panel1.add(spacer1, new GridConstraints(3, 0, 1, 2, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, new Dimension(-1, 10), new Dimension(-1, 10), new Dimension(-1, 10)));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 16, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label3 = new JLabel();
        final Font label3Font = label3.getFont();
        label3.setFont(new Font(label3Font.getName(), Font.BOLD, label3Font.getSize()));
        label3.setText("Suchen");
        panel2.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(49, 26), null));
        final JTextField textField1 = new JTextField();
        searchTextField = textField1;
        panel2.add(textField1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, 26), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    private class PositionTableModel extends AbstractTableModel {

        private final String[] columns = new String[]{ "Artikelnummer", "Menge", "Einzelpreis" };
        private Order order;

        public PositionTableModel(Order order) {
            this.order = order;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            Position position = order.getPositionen().get(rowIndex);

            try {
                switch (columnIndex) {
                    case 0:
                        position.setArtikelnummer((String)value);
                        break;
                    case 1:
                        position.setMenge((String)value);
                        break;
                    case 2:
                        position.setEinzelpreis((String)value);
                        break;
                }

                positionDao.saveAndUpdateLagerbestand(position);
                fireTableCellUpdated(rowIndex, columnIndex);
            } catch (OperationFailedException e) {
                showChangesCouldNotBeSavedError();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Position position = order.getPositionen().get(rowIndex);

            switch (columnIndex) {
                case 0:
                    return TableWindow.formatString(position.getArtikelnummer());
                case 1:
                    return TableWindow.formatString(position.getMenge());
                case 2:
                    return TableWindow.formatString(position.getEinzelpreis());
                default:
                    return "TODO";
            }
        }

        @Override
        public int getRowCount() {
            if (order != null) {
                return order.getPositionen().size();
            } else {
                return 0;
            }
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int column) {
            return columns[column];
        }
    }
}
