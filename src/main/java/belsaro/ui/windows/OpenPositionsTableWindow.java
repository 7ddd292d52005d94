/*
 * Shows open items ("Offene Posten") in an editable table window backed by a private table model.
 * loadDataset fills the model from the DAO's loadAll. getValueAt formats each field for display,
 * and setValueAt parses the edited text, sets the field and saves the whole entity through the
 * DAO. The columns array and the switch cases in both methods share one column order. The list is
 * null until loadDataset runs, so rows can only be counted or read after it.
 */
package belsaro.ui.windows;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IOpenPositionDao;
import belsaro.database.data.OpenPosition;
import belsaro.exceptions.OperationFailedException;

public class OpenPositionsTableWindow extends TableWindow {
    /**
     * Only the parent frame is supplied by the caller through assisted injection; the DAO and
     * preferences are injected.
     */
    @Inject
    public OpenPositionsTableWindow(
        @Assisted JFrame parent,
        ApplicationPreferences applicationPreferences,
        IOpenPositionDao openPositionDao
    ) {
        super(
            parent,
            applicationPreferences,
            "Offene Posten",
            new OpenPositionsTableModel(openPositionDao)
        );
    }

    private static class OpenPositionsTableModel extends AbstractTableWindowModel {
        private static final String[] columns = { "Kundennummer", "Laufnummer", "Belegnummer", "Belegdatum", "Ursprungsbetrag", "Restbetrag", "Fälligkeitsdatum", "Zusatz 1" };
        private IOpenPositionDao openPositionDao;
        /**
         * Row index in the table equals the index in this list.
         */
        private List<OpenPosition> openPositions;

        public OpenPositionsTableModel(IOpenPositionDao openPositionDao) {
            this.openPositionDao = openPositionDao;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // All eight columns accept edits; each edit triggers a save.
            return true;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            try {
                // The entity is mutated in place before saving, so the list and the database
                // receive the same new value.
                OpenPosition openPosition = openPositions.get(rowIndex);
                switch (columnIndex) {
                    case 0: // Kundennummer
                        openPosition.setKundennummer((String) value);
                        break;
                    case 1: // Laufnummer
                        openPosition.setLaufnummer(parseIntegerOrShowError((String) value));
                        break;
                    case 2: // Belegnummer
                        openPosition.setBelegnummer((String) value);
                        break;
                    case 3: // Belegdatum
                        openPosition.setBelegdatum(parseDateOrShowError((String) value));
                        break;
                    case 4: // Ursprungsbetrag
                        // Both amounts are parsed as BigDecimal, with the label "Betrag" passed
                        // along to the parser.
                        openPosition.setUrsprungsbetrag(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 5: // Restbetrag
                        openPosition.setRestbetrag(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 6: // Fälligkeitsdatum
                        openPosition.setFaelligkeitsdatum(parseDateOrShowError((String) value));
                        break;
                    case 7: // Zusatz 1
                        openPosition.setZusatz1((String) value);
                        break;
                    default:
                        // Unknown columns throw so that the catch below ends the edit without
                        // calling save, as it does for an IllegalArgumentException from a parser.
                        throw new IllegalArgumentException();
                }
                openPositionDao.save(openPosition);
            } catch (IllegalArgumentException ex) {
                // do nothing
            } catch (OperationFailedException ex) {
                // Save failures are reported by dialog; the method returns normally.
                showChangesCouldNotBeSavedErrorDialog();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            OpenPosition openPosition = openPositions.get(rowIndex);
            switch (columnIndex) {
                case 0: // Kundennummer
                    return formatString(openPosition.getKundennummer());
                case 1: // Laufnummer
                    return formatNumber(openPosition.getLaufnummer());
                case 2: // Belegnummer
                    return formatString(openPosition.getBelegnummer());
                case 3: // Belegdatum
                    return formatDate(openPosition.getBelegdatum());
                case 4: // Ursprungsbetrag
                    // Amounts go through formatPrice and dates through formatDate; any other index
                    // falls back to an empty string.
                    return formatPrice(openPosition.getUrsprungsbetrag());
                case 5: // Restbetrag
                    return formatPrice(openPosition.getRestbetrag());
                case 6: // Fälligkeitsdatum
                    return formatDate(openPosition.getFaelligkeitsdatum());
                case 7: // Zusatz 1
                    return formatString(openPosition.getZusatz1());
                default:
                    return "";
            }
        }

        @Override
        public void loadDataset() {
            try {
                openPositions = openPositionDao.loadAll();
            } catch (OperationFailedException ex) {
                // A failed load shows an error and gives an empty, immutable list, so the table shows no rows.
                openPositions = Collections.emptyList();
                JOptionPane.showMessageDialog(null, "Die offenen Posten konnten nicht geladen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }

        @Override
        public String getColumnTitle(int column) {
            // Index 6 gives "Fälligkeitsdatum", matching case 6 in both getValueAt and setValueAt.
            return columns[column];
        }

        @Override
        public int getRowCount() {
            return openPositions.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }
    }
}
