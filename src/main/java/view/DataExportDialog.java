/*
 * Modal dialog for re-exporting orders. It is built by assisted injection with its parent window.
 * showDialog loads the orders from the DAO and then blocks while the dialog is open. The table
 * model reads the orders field on every call, so replacing the list and firing a data change is
 * enough to refresh it. Exporting maps the selected view rows to orders and passes them to the
 * OrderExporter with the replace flag; success closes the dialog and a failure leaves it open.
 */
package view;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;

import belsaro.dataexport.OrderExporter;
import belsaro.database.dao.IOrderDao;
import belsaro.database.data.Order;
import belsaro.exceptions.OperationFailedException;

/**
 * Modal dialog for "Datenneuexport": lists all orders and exports the ones the user selects once
 * more through the OrderExporter, whether or not they were exported before.
 */
@SuppressWarnings("serial")
public class DataExportDialog extends JDialog implements ActionListener {

    /**
     * Column order must match the indices in getValueAt's switch.
     */
    private static final String[] COLUMNS = { "Laufnummer", "Belegnummer", "Kundennummer", "Name", "Erfasst am", "Exportiert" };

    private final OrderExporter orderExporter;
    private final IOrderDao orderDao;

    /**
     * Replaced in showDialog; the table model reads through this field, so a new list only shows
     * after a data-changed event.
     */
    private List<Order> orders = new ArrayList<>();
    private final JTable orderTable;
    private final JCheckBox replaceExportFileCheckBox = new JCheckBox("Exportdatei ersetzen statt anhängen");
    private final JButton exportButton = new JButton("Exportieren");
    private final JButton cancelButton = new JButton("Abbrechen");

    @Inject
    public DataExportDialog(@Assisted Window parent, OrderExporter orderExporter, IOrderDao orderDao) {
        super(parent, "Datenneuexport", ModalityType.APPLICATION_MODAL);
        this.orderExporter = orderExporter;
        this.orderDao = orderDao;

        orderTable = new JTable(new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return orders.size();
            }

            @Override
            public int getColumnCount() {
                return COLUMNS.length;
            }

            @Override
            public String getColumnName(int column) {
                return COLUMNS[column];
            }

            @Override
            public Object getValueAt(int row, int column) {
                Order order = orders.get(row);
                switch (column) {
                    case 0:
                        return order.getLaufnummer();
                    case 1:
                        return order.getBelegnummer();
                    case 2:
                        return order.getKundennummer();
                    case 3:
                        return order.getName1();
                    case 4:
                        return order.getErfasstAmDatum();
                    // Column 5: "ja" only for the exact value "YES", otherwise "nein", including
                    // for null.
                    default:
                        return "YES".equals(order.getExportiert()) ? "ja" : "nein";
                }
            }
        });
        // The row sorter lets the user sort any column, so view row indices no longer equal list
        // indices.
        orderTable.setAutoCreateRowSorter(true);

        JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPanel.add(new JLabel("Wählen Sie die Aufträge, die erneut exportiert werden sollen:"), BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(orderTable);
        scrollPane.setPreferredSize(new Dimension(600, 300));
        contentPanel.add(scrollPane, BorderLayout.CENTER);
        contentPanel.add(replaceExportFileCheckBox, BorderLayout.SOUTH);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(cancelButton);
        buttonPanel.add(exportButton);
        exportButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Loads all orders and shows the dialog until it is closed.
     */
    public void showDialog() {
        try {
            orders = orderDao.getAll();
        } catch (OperationFailedException e) {
            // The dialog is not visible yet, so the message goes to the owner and the dialog is
            // never shown.
            JOptionPane.showMessageDialog(getOwner(), "Die Aufträge konnten nicht geladen werden", "Fehler", JOptionPane.ERROR_MESSAGE);
            return;
        }
        ((AbstractTableModel) orderTable.getModel()).fireTableDataChanged();
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelButton) {
            dispose();
        } else if (e.getSource() == exportButton) {
            onExportPressed();
        }
    }

    private void onExportPressed() {
        List<Order> selectedOrders = new ArrayList<>();
        for (int row : orderTable.getSelectedRows()) {
            // Maps the sorted view row back to the list index, e.g. view row 0 may be list entry
            // 7.
            selectedOrders.add(orders.get(orderTable.convertRowIndexToModel(row)));
        }
        if (selectedOrders.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Bitte wählen Sie mindestens einen Auftrag aus.");
            return;
        }
        try {
            // The checkbox chooses between replacing the export file and appending to it.
            orderExporter.exportOrders(selectedOrders, replaceExportFileCheckBox.isSelected());
            JOptionPane.showMessageDialog(this, selectedOrders.size() + " Aufträge wurden exportiert.");
            dispose();
        } catch (OperationFailedException e) {
            // The dialog stays open so the user can retry or change the selection.
            JOptionPane.showMessageDialog(this, "Beim Export der Aufträge trat ein Fehler auf", "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }
}
