/*
 * Shows backorder records ("Rückstandsdaten") in an editable table window. The constructor hands
 * the title and a private table model to TableWindow; the model loads the records with getAll in
 * loadDataset, serves cell text through getValueAt and writes each edited cell back through
 * setValueAt. Column positions link three places: the columns array supplies titles, and the
 * switch cases in getValueAt and setValueAt use the same indices, so moving a column means
 * changing all three. loadDataset must run before any row is read, because the list stays null
 * until then.
 */
package belsaro.ui.windows;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.INotDeliveredDao;
import belsaro.database.data.NotDelivered;
import belsaro.exceptions.OperationFailedException;

public class NotDeliveredTableWindow extends TableWindow {
    /**
     * Guice builds the window; only the parent frame is passed per call through assisted
     * injection, while the preferences and the DAO come from the injector.
     */
    @Inject
    public NotDeliveredTableWindow(
        @Assisted JFrame parent,
        ApplicationPreferences applicationPreferences,
        INotDeliveredDao notDeliveredDao
    ) {
        super(
            parent,
            applicationPreferences,
            "Rückstandsdaten",
            new NotDeliveredTableModel(notDeliveredDao)
        );
    }

    private static class NotDeliveredTableModel extends AbstractTableWindowModel {
        private static final String[] columns = { "Kundennummer", "Laufnummer", "Belegnummer", "Belegdatum", "Artikelnummer", "Artikelbezeichnung", "Bestellmenge", "Offene Menge", "Liefertermin", "Belegart" };
        private INotDeliveredDao notDeliveredDao;
        /**
         * Rows are kept in the order getAll returned them, so a table row index is the list index.
         */
        private List<NotDelivered> notDeliveredList;

        public NotDeliveredTableModel(INotDeliveredDao notDeliveredDao) {
            this.notDeliveredDao = notDeliveredDao;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell is editable, and each accepted edit is saved at once in setValueAt.
            return true;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            try {
                // The row's entity is changed in place and then saved as a whole, so a single cell
                // edit writes the full record.
                NotDelivered notDelivered = notDeliveredList.get(rowIndex);
                switch (columnIndex) {
                    case 0: // Kundennummer
                        notDelivered.setKundennummer((String) value);
                        break;
                    case 1: // Laufnummer
                        // Numeric columns arrive as text from the editor and are parsed to
                        // integers; the two date columns go through the date parser instead.
                        notDelivered.setLaufnummer(parseIntegerOrShowError((String) value));
                        break;
                    case 2: // Belegnummer
                        notDelivered.setBelegnummer((String) value);
                        break;
                    case 3: // Belegdatum
                        notDelivered.setBelegdatum(parseDateOrShowError((String) value));
                        break;
                    case 4: // Artikelnummer
                        notDelivered.setArtikelnummer((String) value);
                        break;
                    case 5: // Artikelbezeichnung
                        notDelivered.setArtikelbezeichnung1((String) value);
                        break;
                    case 6: // Bestellmenge
                        notDelivered.setBestellmenge(parseIntegerOrShowError((String) value));
                        break;
                    case 7: // Offene Menge
                        notDelivered.setOffeneMenge(parseIntegerOrShowError((String) value));
                        break;
                    case 8: // Liefertermin
                        notDelivered.setLiefertermin(parseDateOrShowError((String) value));
                        break;
                    case 9: // Belegart
                        notDelivered.setBelegart(parseIntegerOrShowError((String) value));
                        break;
                    default:
                        // An unknown column throws so that the shared catch below skips the save;
                        // an IllegalArgumentException from a parse helper ends the same way,
                        // before the setter runs, leaving the entity unchanged.
                        throw new IllegalArgumentException();
                }
                notDeliveredDao.save(notDelivered);
            } catch (IllegalArgumentException ex) {
                // do nothing, invalid value
            } catch (OperationFailedException ex) {
                // A failed save only shows the shared error dialog; no retry happens.
                showChangesCouldNotBeSavedErrorDialog();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Each column uses the formatter for its type (string, number or date), and a column
            // outside 0 to 9 yields an empty string.
            NotDelivered notDelivered = notDeliveredList.get(rowIndex);
            switch (columnIndex) {
                case 0: // Kundennummer
                    return formatString(notDelivered.getKundennummer());
                case 1: // Laufnummer
                    return formatNumber(notDelivered.getLaufnummer());
                case 2: // Belegnummer
                    return formatString(notDelivered.getBelegnummer());
                case 3: // Belegdatum
                    return formatDate(notDelivered.getBelegdatum());
                case 4: // Artikelnummer
                    return formatString(notDelivered.getArtikelnummer());
                case 5: // Artikelbezeichnung
                    return formatString(notDelivered.getArtikelbezeichnung1());
                case 6: // Bestellmenge
                    return formatNumber(notDelivered.getBestellmenge());
                case 7: // Offene Menge
                    return formatNumber(notDelivered.getOffeneMenge());
                case 8: // Liefertermin
                    return formatDate(notDelivered.getLiefertermin());
                case 9: // Belegart
                    return formatNumber(notDelivered.getBelegart());
                default:
                    return "";
            }
        }

        @Override
        public void loadDataset() {
            try {
                notDeliveredList = notDeliveredDao.getAll();
            } catch (OperationFailedException ex) {
                // A failed load shows an error message and an empty table; this list is immutable.
                notDeliveredList = Collections.emptyList();
                JOptionPane.showMessageDialog(
                    null,
                    "Die Rückstandsdaten konnten nicht geladen werden.",
                    "Fehler",
                    JOptionPane.ERROR_MESSAGE
                );
            }
        }

        @Override
        public String getColumnTitle(int column) {
            // Example: column 7 returns "Offene Menge", the same field that case 7 reads and
            // writes.
            return columns[column];
        }

        @Override
        public int getRowCount() {
            // Throws if called before loadDataset has assigned the list.
            return notDeliveredList.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }
    }
}
