/*
 * Gives subclasses a modal dialog whose table shows an AbstractTableWindowModel, filtered live by
 * the text of a search field. A subclass passes or sets its model first; showWindow then loads the
 * rows, installs the model with a TableRowSorter, applies the current search text and lets the
 * model set editors and column widths before the dialog blocks. Subclasses react by overriding
 * onNewItemButtonPressed and onDeleteItemButtonPressed after showing the buttons with the
 * set…Enabled methods, and deletions arrive as model indices. The window size is kept under one
 * preference key, "tablewindow", shared by every table window, saved on closing and read back by
 * showWindow.
 */
package belsaro.ui.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

import belsaro.ApplicationPreferences;
import belsaro.ui.SwingUtils;
import belsaro.utils.CurrencyFormatUtils;
import belsaro.utils.RabattUtils;
import belsaro.utils.SimpleDocumentListener;

/**
 * Base of the table windows of the "Datei" menu: a modal dialog with a search field over a table
 * that shows the window's model. The buttons for new and deleted entries stay hidden until a
 * subclass enables them. Cell values are shown as text made by the static format helpers and read
 * back by the parse helpers, which show an error and throw IllegalArgumentException on bad input.
 */
public abstract class TableWindow extends JDialog {
    private static final String DATE_PATTERN = "dd.MM.yyyy";
    private static final String TIME_PATTERN = "HH:mm";

    private ApplicationPreferences applicationPreferences;
    /**
     * Null until the constructor with a model or setModel runs; showWindow uses it right away, so
     * one of them must come first.
     */
    private AbstractTableWindowModel model;
    /**
     * Stays null until showWindow creates it; until then updateRowFilter returns early, and
     * showWindow applies whatever text was entered before.
     */
    private TableRowSorter<AbstractTableWindowModel> rowSorter;

    private JPanel contentPane;
    private JTable table;
    private JTextField searchTextField;
    private JButton newItemButton;
    private JButton deleteItemButton;
    /**
     * Null until setDeleteItemButtonEnabled, which is also where the delete button becomes
     * visible, so the button cannot be pressed before the question is set.
     */
    private String deleteConfirmQuestion;

    protected TableWindow(JFrame parent, ApplicationPreferences applicationPreferences, String title) {
        super(parent, title);
        this.applicationPreferences = applicationPreferences;
        // Builds the components only; the model is attached to the table later, in showWindow.
        setupUI();
    }

    protected TableWindow(JFrame parent, ApplicationPreferences applicationPreferences, String title, AbstractTableWindowModel model) {
        this(parent, applicationPreferences, title);
        setModel(model);
    }

    private void setupUI() {
        JLabel searchLabel = new JLabel("Suchen");
        searchLabel.setFont(searchLabel.getFont().deriveFont(Font.BOLD));
        searchTextField = new JTextField();
        searchTextField.getDocument().addDocumentListener(new SimpleDocumentListener() {
            @Override
            public void onTextUpdated() {
                // Every change to the search text filters the table again, keystroke by keystroke.
                updateRowFilter();
            }
        });
        JPanel searchPanel = new JPanel(new BorderLayout(10, 0));
        searchPanel.add(searchLabel, BorderLayout.WEST);
        searchPanel.add(searchTextField, BorderLayout.CENTER);

        table = new JTable();
        // Automatic resizing is off, so the preferred widths set in adjustTableDetails hold, and a
        // wide table scrolls sideways inside its JScrollPane.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Registered for Object.class, so JTable uses it for columns whose class has no more
        // specific default renderer.
        table.setDefaultRenderer(Object.class, new HighlightingTableCellRenderer());
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Ties whether the delete button is enabled to the selection; whether it is
                // visible is decided separately by setDeleteItemButtonEnabled.
                deleteItemButton.setEnabled(table.getSelectedRowCount() > 0);
            }
        });

        newItemButton = new JButton();
        newItemButton.setVisible(false);
        newItemButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onNewItemButtonPressed();
            }
        });
        deleteItemButton = new JButton();
        deleteItemButton.setVisible(false);
        // Disabled until the first row is selected, even once a subclass has made it visible.
        deleteItemButton.setEnabled(false);
        deleteItemButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmAndDeleteSelectedRows();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
        buttonPanel.add(newItemButton);
        buttonPanel.add(deleteItemButton);

        contentPane = new JPanel(new BorderLayout(0, 10));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(searchPanel, BorderLayout.NORTH);
        contentPane.add(new JScrollPane(table), BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPane);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // The menu shortcut mask is Ctrl on most platforms and Cmd on macOS.
        final int menuSkKeyMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        SwingUtils.addKeyboardAction(contentPane, "newItem", KeyStroke.getKeyStroke(KeyEvent.VK_N, menuSkKeyMask), new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The shortcut does nothing while no subclass has shown the new item button.
                if (newItemButton.isVisible()) {
                    onNewItemButtonPressed();
                }
            }
        });

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Only the current width and height are stored, under the key that every table
                // window shares.
                TableWindow.this.applicationPreferences.saveWindowState("tablewindow",
                        new ApplicationPreferences.WindowStatePreference(getWidth(), getHeight(), false));
            }
        });
    }

    /**
     * Loads the model's rows, puts them into the table and shows the window modally.
     */
    public void showWindow() {
        // The rows must be loaded before the model is handed to the table, which reads row and
        // column counts as soon as it gets the model.
        model.loadDataset();
        table.setModel(model);
        // A new sorter is bound to the current model each time, so sorting and filtering follow
        // the model set last.
        rowSorter = new TableRowSorter<>(model);
        table.setRowSorter(rowSorter);
        // Applies any search text typed or set with setSearchText before the sorter existed.
        updateRowFilter();
        model.adjustTableDetails(table);

        // Falls back to 800 × 500 when nothing has been stored yet.
        ApplicationPreferences.WindowStatePreference windowState = applicationPreferences.loadWindowState("tablewindow",
                new ApplicationPreferences.WindowStatePreference(800, 500, false));
        setMinimumSize(new Dimension(800, 500));
        setSize(new Dimension(windowState.getWidth(), windowState.getHeight()));
        setLocationRelativeTo(getParent());
        // As a modal dialog, setVisible does not return until the window is closed.
        setModal(true);
        setVisible(true);
    }

    protected AbstractTableWindowModel getModel() {
        return model;
    }

    protected void setModel(AbstractTableWindowModel model) {
        this.model = model;
    }

    /**
     * Only the label and visibility change; the click handler was already wired in setupUI.
     */
    protected void setNewItemButtonEnabled(String buttonLabel) {
        newItemButton.setText(buttonLabel);
        newItemButton.setVisible(true);
    }

    protected void setDeleteItemButtonEnabled(String buttonLabel, String confirmQuestion) {
        deleteItemButton.setText(buttonLabel);
        deleteItemButton.setVisible(true);
        deleteConfirmQuestion = confirmQuestion;
    }

    /**
     * Does nothing by default; subclasses that show the new item button override it.
     */
    protected void onNewItemButtonPressed() {
    }

    /**
     * @param selectedRows the selected rows as model indices, never empty
     */
    protected void onDeleteItemButtonPressed(int[] selectedRows) {
    }

    private void confirmAndDeleteSelectedRows() {
        int[] selectedRows = table.getSelectedRows();
        // Returns without asking when nothing is selected, so the subclass handler never receives
        // an empty array.
        if (selectedRows.length == 0) {
            return;
        }
        int result = JOptionPane.showConfirmDialog(this, deleteConfirmQuestion, "Löschen?", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (result != JOptionPane.YES_OPTION) {
            return;
        }
        // Turns view indices into model indices in place; with a sorted or filtered table, view
        // row 0 can be model row 7, for example.
        for (int i = 0; i < selectedRows.length; i++) {
            selectedRows[i] = table.convertRowIndexToModel(selectedRows[i]);
        }
        // Clears the selection before the subclass changes the rows, which also disables the
        // delete button through the selection listener.
        table.clearSelection();
        onDeleteItemButtonPressed(selectedRows);
    }

    /**
     * Shows the row with the given model index, as long as the search filter lets it through.
     */
    protected void scrollToIndex(int modelIndex) {
        // The result is -1 when the search filter hides the row, and then the selection stays as
        // it is.
        int viewIndex = table.convertRowIndexToView(modelIndex);
        if (viewIndex >= 0) {
            // Replaces the whole current selection with this single row.
            table.setRowSelectionInterval(viewIndex, viewIndex);
            table.scrollRectToVisible(table.getCellRect(viewIndex, 0, true));
        }
    }

    protected void setSearchText(String text) {
        searchTextField.setText(text);
    }

    private void updateRowFilter() {
        if (rowSorter == null) {
            return;
        }
        String text = searchTextField.getText().trim();
        if (text.isEmpty()) {
            // An empty or blank search shows every row.
            rowSorter.setRowFilter(null);
        } else {
            // Pattern.quote matches the text literally, so "a.b" does not match "axb", and (?i)
            // ignores case. The filter looks at every column and accepts a row when any cell
            // contains the text anywhere.
            rowSorter.setRowFilter(RowFilter.<AbstractTableWindowModel, Integer> regexFilter("(?i)" + Pattern.quote(text)));
        }
    }

    protected static String formatString(String value) {
        return value == null ? "" : value;
    }

    protected static String formatNumber(int value) {
        return String.valueOf(value);
    }

    protected static String formatNumber(Integer value) {
        // A missing value shows as an empty cell rather than the text null.
        return value == null ? "" : String.valueOf(value);
    }

    protected static String formatNumber(long value) {
        return String.valueOf(value);
    }

    /** 1234.5 gives "1234,50 €", the form parseBigDecimalOrShowError reads back. */
    protected static String formatPrice(BigDecimal value) {
        return value == null ? "" : CurrencyFormatUtils.formatAmount(value);
    }

    /** Discounts are kept as fractions: 0.03 gives "3 %", 0.125 gives "12,5 %". */
    protected static String formatPercentage(BigDecimal value) {
        return value == null ? "" : RabattUtils.convertRabattToPercent(value.toPlainString()) + " %";
    }

    protected static String formatDate(Date value) {
        // A new formatter is made on each call instead of being shared between calls.
        return value == null ? "" : new SimpleDateFormat(DATE_PATTERN).format(value);
    }

    protected static String formatTime(Date value) {
        return value == null ? "" : new SimpleDateFormat(TIME_PATTERN).format(value);
    }

    protected static int parseIntegerOrShowError(String value) {
        try {
            // Surrounding spaces are allowed: " 42 " gives 42, while "4,2" or an empty field shows
            // the error.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw showInvalidValueError("Bitte geben Sie eine ganze Zahl ein.");
        }
    }

    /**
     * Reads an amount like "12,5", "-12.50" or "12,50 €" (the form formatPrice writes).
     *
     * @param fieldLabel names the value in the error message, e.g. "Betrag"
     */
    protected static BigDecimal parseBigDecimalOrShowError(String value, String fieldLabel) {
        try {
            // "12,50 €" loses the euro sign, becomes "12,50" after trimming and "12.50" after the
            // comma is replaced, and that is parsed. Thousands separators are not removed:
            // "1.234,50" turns into "1.234.50" and is rejected.
            String input = value.replace(CurrencyFormatUtils.CurrencySymbol.EURO.getSymbol(), "").trim().replace(',', '.');
            return new BigDecimal(input);
        } catch (NumberFormatException e) {
            throw showInvalidValueError(String.format("Bitte geben Sie den %s im Format 0,00 ein.", fieldLabel));
        }
    }

    /**
     * Reads a percentage like "15", "12,5" or "15 %" and returns it as the stored fraction (0.15).
     */
    protected static BigDecimal parsePercentageOrShowError(String value) {
        try {
            String input = value.replace("%", "").trim().replace(',', '.');
            // "12,5 %" becomes "12.5" and then 0.125. Dividing by 100 always gives a finite
            // decimal, so the exact divide cannot throw ArithmeticException.
            return new BigDecimal(input).divide(new BigDecimal("100"));
        } catch (NumberFormatException e) {
            throw showInvalidValueError("Bitte geben Sie einen Prozentwert ein, z.B. 12,5.");
        }
    }

    protected static Date parseDateOrShowError(String value) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        // With strict parsing, a day 31 in a 30-day month is rejected instead of being rolled into
        // the next month.
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(value.trim());
        } catch (ParseException e) {
            throw showInvalidValueError("Bitte geben Sie ein Datum im Format TT.MM.JJJJ ein.");
        }
    }

    /**
     * Returns the exception instead of throwing it, so callers can write throw and the compiler
     * knows they end there. The dialog has no parent window.
     */
    private static IllegalArgumentException showInvalidValueError(String message) {
        JOptionPane.showMessageDialog(null, message, "Ungültige Eingabe", JOptionPane.ERROR_MESSAGE);
        return new IllegalArgumentException(message);
    }

    protected static void showChangesCouldNotBeSavedErrorDialog() {
        JOptionPane.showMessageDialog(null, "Die Änderungen konnten nicht gespeichert werden", "Fehler", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The model of a table window. The rows are loaded by loadDataset, which showWindow calls
     * before the table reads them.
     */
    public static abstract class AbstractTableWindowModel extends AbstractTableModel {

        public abstract void loadDataset();

        public abstract String getColumnTitle(int column);

        @Override
        public String getColumnName(int column) {
            // JTable reads header texts through getColumnName, which here hands over to the
            // subclass's getColumnTitle.
            return getColumnTitle(column);
        }

        /**
         * Called by showWindow once the table shows this model. Sets the yes/no editor and fits
         * the column widths to the titles; models add their own editors.
         */
        public void adjustTableDetails(JTable table) {
            // A combo box editor for columns whose getColumnClass returns BooleanYesNo.class. It
            // shows the value being edited by matching it against these two items with equals.
            JComboBox<BooleanYesNo> yesNoCombo = new JComboBox<>();
            yesNoCombo.addItem(new BooleanYesNo(true));
            yesNoCombo.addItem(new BooleanYesNo(false));
            table.setDefaultEditor(BooleanYesNo.class, new DefaultCellEditor(yesNoCombo));

            for (int i = 0; i < table.getColumnCount(); i++) {
                // The width follows the header text plus 24 pixels, at least 80: a title 100
                // pixels wide gives 124, and one 40 pixels wide gives 80.
                int titleWidth = table.getFontMetrics(table.getFont()).stringWidth(table.getColumnName(i));
                table.getColumnModel().getColumn(i).setPreferredWidth(Math.max(80, titleWidth + 24));
            }
        }
    }

    /**
     * Renders cells with every other row shaded.
     */
    public static class HighlightingTableCellRenderer extends DefaultTableCellRenderer {
        private static final Color HIGHLIGHT_COLOR = new Color(240, 240, 245);

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The superclass hands back the same label for every cell, so the background has to be
            // set on each call.
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (!isSelected) {
                // Both shades are set, so a colour left over from the previous cell does not carry
                // over. The row is the view row, so the shading follows the rows as sorted and
                // filtered, and selected rows keep the selection colour.
                component.setBackground(row % 2 == 1 ? HIGHLIGHT_COLOR : table.getBackground());
            }
            return component;
        }
    }

    /**
     * A yes/no cell value, shown as "Ja" or "Nein".
     */
    public static class BooleanYesNo {
        private final boolean value;

        public BooleanYesNo(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            // The yes/no combo box editor finds the current value among its items through equals,
            // so two instances with the same flag must be equal.
            return obj instanceof BooleanYesNo && ((BooleanYesNo) obj).value == value;
        }

        @Override
        public int hashCode() {
            return Boolean.hashCode(value);
        }

        @Override
        public String toString() {
            // Both the combo box and the table cells show this text.
            return value ? "Ja" : "Nein";
        }
    }
}
