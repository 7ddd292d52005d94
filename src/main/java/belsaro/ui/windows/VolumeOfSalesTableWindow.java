/*
 * Shows sales volume records ("Umsatz") in a read-only table window. The window passes its title
 * and a private model to TableWindow; the model loads all records from the DAO in loadDataset and
 * formats each field in getValueAt. No cell can be edited, so the model never writes back. The
 * columns array and the switch cases in getValueAt share one column order.
 */
package belsaro.ui.windows;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IVolumeOfSalesDao;
import belsaro.database.data.VolumeOfSales;
import belsaro.exceptions.OperationFailedException;

/**
 * A table window for the VolumeOfSales objects.
 */
public class VolumeOfSalesTableWindow extends TableWindow {
    /**
     * Stored by the window as well as passed to the model, which does all of the loading.
     */
    private IVolumeOfSalesDao volumeofsalesDao;

    @Inject
    public VolumeOfSalesTableWindow(@Assisted JFrame parent, ApplicationPreferences applicationPreferences, IVolumeOfSalesDao volumeofsalesDao) {
        // The model is created here with the same DAO instance the window keeps.
        super(parent, applicationPreferences, "Umsatz", new VolumeOfSalesTableModel(volumeofsalesDao));
        this.volumeofsalesDao = volumeofsalesDao;
    }

    /**
     * A table model for the VolumeOfSales objects.
     */
    private static class VolumeOfSalesTableModel extends AbstractTableWindowModel {
        private IVolumeOfSalesDao volumeofsalesDao;
        /**
         * Null until loadDataset runs; after a failed load it is an empty list.
         */
        private List<VolumeOfSales> volumeofsaless;
        /**
         * The titles are the lowercase field names; index 3, "umsatz", is the one amount column.
         */
        private final String[] columns = { "vertreter", "kundennummer", "periode", "umsatz", "produktgruppe", "gebaeckgruppe", "jahr", "monat", "artikelnummer" };

        public VolumeOfSalesTableModel(IVolumeOfSalesDao volumeofsalesDao) {
            this.volumeofsalesDao = volumeofsalesDao;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Rows are shown in the order loadAll returned them.
            VolumeOfSales volumeofsales = volumeofsaless.get(rowIndex);
            switch (columnIndex) {
                case 0: // vertreter
                    return formatString(volumeofsales.getVertreter());
                case 1: // kundennummer
                    return formatString(volumeofsales.getKundennummer());
                case 2: // periode
                    return formatNumber(volumeofsales.getPeriode());
                case 3: // umsatz
                    // umsatz goes through formatPrice, while periode, jahr and monat are formatted
                    // as numbers.
                    return formatPrice(volumeofsales.getUmsatz());
                case 4: // produktgruppe
                    return formatString(volumeofsales.getProduktgruppe());
                case 5: // gebaeckgruppe
                    return formatString(volumeofsales.getGebaeckgruppe());
                case 6: // jahr
                    return formatNumber(volumeofsales.getJahr());
                case 7: // monat
                    return formatNumber(volumeofsales.getMonat());
                case 8: // artikelnummer
                    return formatString(volumeofsales.getArtikelnummer());
                default:
                    return "TODO";
            }
        }

        @Override
        public void loadDataset() {
            try {
                volumeofsaless = volumeofsalesDao.loadAll();
            } catch (OperationFailedException ex) {
                JOptionPane.showMessageDialog(null, "Die Umsätze konnten nicht geladen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
                // The empty list is assigned after the error dialog, so getRowCount returns 0 from
                // then on.
                volumeofsaless = Collections.emptyList();
            }
        }

        @Override
        public int getRowCount() {
            // Requires loadDataset to have run first.
            return volumeofsaless.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnTitle(int column) {
            return columns[column];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Every column is reported as String, since getValueAt returns formatted text.
            switch (columnIndex) {
                default:
                    return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Read-only: this model has no setValueAt, so an edit could never be saved
            return false;
        }

        @Override
        public void adjustTableDetails(JTable table) {
            // Adds nothing beyond the base class setup, because this model has no custom cell
            // editors.
            super.adjustTableDetails(table);
        }
    }
}
