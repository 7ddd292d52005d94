/*
 * Shows prices in a table window whose model is chosen once, in the constructor, from the license.
 * If a license is present and it enables the module "RPModuleIngeGlas", the window uses
 * IngeGlasPriceTableModel over IGPreisDao. Otherwise it uses PriceTableModel over IPriceDao and
 * enables a "Neuer Preis…" button. Pressing that button opens NewPriceDialog, whose listener saves
 * a price that has only Preis 1 set and then puts it at the top of the table. Both models load
 * their rows in loadDataset and save edited cells through their own DAO in setValueAt.
 */
package belsaro.ui.windows;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.IGPreisDao;
import belsaro.database.dao.IPriceDao;
import belsaro.database.data.IGPreis;
import belsaro.database.data.Price;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;
import belsaro.ui.dialogs.NewPriceDialog;

public class PriceTableWindow extends TableWindow {
    /**
     * Kept for the new-price listener, which saves through this DAO outside the model.
     */
    private IPriceDao priceDao;

    @Inject
    public PriceTableWindow(
        @Assisted JFrame parent,
        IPriceDao priceDao,
        ApplicationPreferences applicationPreferences,
        RPCopyProtection rpCopyProtection,
        IGPreisDao igPreisDao
    ) {
        // This super constructor takes no model, so the model is set below, after the license
        // check.
        super(parent, applicationPreferences, "Preise");

        AbstractTableWindowModel model;
        // getLicense returns an Optional-like value; get is called only after isPresent confirms a
        // license, and the result is cast to License to query the module.
        if (rpCopyProtection.getLicense().isPresent() && ((License) rpCopyProtection.getLicense().get()).isModuleEnabled("RPModuleIngeGlas")) {
            model = new IngeGlasPriceTableModel(igPreisDao);
        } else {
            model = new PriceTableModel(priceDao);
            // The new-price dialog saves plain prices, so only this model offers it.
            setNewItemButtonEnabled("Neuer Preis…");
        }
        // Exactly one of the two models is installed, and it stays for the life of the window.
        setModel(model);
        this.priceDao = priceDao;
    }

    @Override
    protected void onNewItemButtonPressed() {
        // The dialog reports its result through the listener rather than a return value, so saving
        // happens in the callback.
        NewPriceDialog dlg = new NewPriceDialog();
        dlg.setListener(new NewPriceDialog.NewPriceDialogListener() {
            @Override
            public void onNewPriceRequested(BigDecimal preis1) {
                // A new price carries only preis1; every other field stays at whatever the builder
                // leaves it.
                Price price = new Price.Builder().setPreis1(preis1).build();
                try {
                    // Saving comes first, so a failed save throws past addEntry and the table
                    // stays unchanged.
                    priceDao.savePrice(price);
                    ((PriceTableModel) getModel()).addEntry(0, price);
                    // The search text is set to the same formatted price the Preis 1 column shows
                    // for the new row.
                    setSearchText(formatPrice(price.getPreis1()));
                } catch (OperationFailedException ex) {
                    showChangesCouldNotBeSavedErrorDialog();
                }

            }
        });
        dlg.showDialog();
    }

    /**
     * A table model for the Price objects for IngeGlas.
     */
    private static class IngeGlasPriceTableModel extends AbstractTableWindowModel {
        private static final String[] columns = { "Artikelnummer", "Verkaufsart", "Verkaufscode", "Preis", "Zeilenrabatt zulassen" };
        /**
         * Starts as an empty list, so getRowCount returns 0 even before loadDataset runs.
         */
        private List<IGPreis> prices;
        private IGPreisDao igPreisDao;

        public IngeGlasPriceTableModel(IGPreisDao igPreisDao) {
            this.igPreisDao = igPreisDao;
            this.prices = Collections.emptyList(); // will be initialized in loadDataset
        }

        @Override
        public void loadDataset() {
            try {
                // The loaded rows are copied into an ArrayList.
                prices = new ArrayList<>(igPreisDao.loadAll());
            } catch (OperationFailedException ex) {
                // On failure the table shows no rows.
                prices = Collections.emptyList();
                JOptionPane.showMessageDialog(null, "Die Preise konnten nicht geladen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }

        @Override
        public String getColumnTitle(int column) {
            return columns[column];
        }

        @Override
        public int getRowCount() {
            return prices.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Every column reports String, which matches the (String) casts in setValueAt,
            // including values from the combo box editors.
            return String.class;
        }

        @Override
        public void adjustTableDetails(JTable table) {
            super.adjustTableDetails(table);

            // Verkaufsart is limited to "Debitor" and "Debitorenpreisgruppe" by a combo box editor
            // on column 1.
            JComboBox<String> verkaufsartCombo = new JComboBox<>();
            verkaufsartCombo.addItem("Debitor");
            verkaufsartCombo.addItem("Debitorenpreisgruppe");
            table.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(verkaufsartCombo));

            JComboBox<String> zeilenrabattCombo = new JComboBox<>();
            zeilenrabattCombo.addItem("Ja");
            zeilenrabattCombo.addItem("Nein");
            // Column 4 offers only "Ja" or "Nein"; the chosen text is stored as is by
            // setZeilenrabattZulassen.
            table.getColumnModel().getColumn(4).setCellEditor(new DefaultCellEditor(zeilenrabattCombo));
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            try {
                // Column 3 is the only one parsed here; the others store the edited text directly.
                IGPreis preis = prices.get(rowIndex);
                switch (columnIndex) {
                    case 0: // Artikelnummer
                        preis.setArtikelnummer((String) value);
                        break;
                    case 1: // Verkaufsart
                        preis.setVerkaufsart((String) value);
                        break;
                    case 2: // Verkaufscode
                        preis.setVerkaufscode((String) value);
                        break;
                    case 3: // Preis
                        preis.setPreis(parseBigDecimalOrShowError((String) value, "Preis"));
                        break;
                    case 4: // Zeilenrabatt zulassen
                        preis.setZeilenrabattZulassen((String) value);
                        break;
                    default:
                        // Columns beyond 4 go to the base class; the update below still runs
                        // unless that call throws.
                        super.setValueAt(value, rowIndex, columnIndex);
                        break;
                }
                // Entries here are written with update, while PriceTableModel uses savePrice.
                igPreisDao.update(preis);
            } catch (IllegalArgumentException ex) {
                // do nothing
            } catch (OperationFailedException ex) {
                showChangesCouldNotBeSavedErrorDialog();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            IGPreis igPreis = prices.get(rowIndex);
            switch (columnIndex) {
                case 0: // Artikelnummer
                    return formatString(igPreis.getArtikelnummer());
                case 1: // Verkaufsart
                    return formatString(igPreis.getVerkaufsart());
                case 2: // Verkaufscode
                    return formatString(igPreis.getVerkaufscode());
                case 3: // Preis
                    return formatPrice(igPreis.getPreis());
                case 4: // Zeilenrabatt zulassen
                    return formatString(igPreis.getZeilenrabattZulassen());
            }
            // Reached for any column index outside 0 to 4.
            return "";
        }
    }

    /**
     * A table model for the Price objects.
     */
    private static class PriceTableModel extends AbstractTableWindowModel {
        private static final String[] columns = { "Preislistenkennzeichen", "Artikelnummer", "Preis 1", "Preis 2", "Preis 3", "Preis 4", "Preis 2 AbMenge", "Preis 3 AbMenge", "Preis 4 AbMenge" };
        private IPriceDao priceDao;
        /**
         * Null until loadDataset; afterwards always a mutable ArrayList, so addEntry can insert
         * rows.
         */
        private List<Price> prices;

        public PriceTableModel(IPriceDao priceDao) {
            this.priceDao = priceDao;
        }

        @Override
        public void loadDataset() {
            try {
                // Copied into an ArrayList so addEntry can insert at the front.
                prices = new ArrayList<>(priceDao.loadAllPrices());
            } catch (OperationFailedException ex) {
                // Even on failure the list stays mutable, so a new price can still be added to an
                // empty table.
                prices = new ArrayList<>();
                JOptionPane.showMessageDialog(null, "Die Preise konnten nicht geladen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }

        @Override
        public String getColumnTitle(int column) {
            return columns[column];
        }

        @Override
        public int getRowCount() {
            return prices.size();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            try {
                Price price = prices.get(rowIndex);
                // Prices 1 to 4 are parsed as BigDecimal; the three AbMenge columns are parsed as
                // integers.
                switch (columnIndex) {
                    case 0: // Preislistenkennzeichen
                        price.setPreislistenkennzeichen((String) value);
                        break;
                    case 1: // Artikelnummer
                        price.setArtikelnummer((String) value);
                        break;
                    case 2: // Preis 1
                        price.setPreis1(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 3: // Preis 2
                        price.setPreis2(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 4: // Preis 3
                        price.setPreis3(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 5: // Preis 4
                        price.setPreis4(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 6: // Preis 2 AbMenge
                        price.setPreis2AbMenge(parseIntegerOrShowError((String) value));
                        break;
                    case 7: // Preis 3 AbMenge
                        price.setPreis3AbMenge(parseIntegerOrShowError((String) value));
                        break;
                    case 8: // Preis 4 AbMenge
                        price.setPreis4AbMenge(parseIntegerOrShowError((String) value));
                        break;
                    default:
                        // Unknown columns throw, so the catch below skips savePrice.
                        throw new IllegalArgumentException();
                }
                // The whole Price is saved after one field changed.
                priceDao.savePrice(price);
            } catch (IllegalArgumentException ex) {
                // do nothing
            } catch (OperationFailedException ex) {
                showChangesCouldNotBeSavedErrorDialog();
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Example: column 6 shows Preis 2 AbMenge formatted as a number, the same field case 6
            // in setValueAt parses.
            Price price = prices.get(rowIndex);
            switch (columnIndex) {
                case 0: // Preislistenkennzeichen
                    return formatString(price.getPreislistenkennzeichen());
                case 1: // Artikelnummer
                    return formatString(price.getArtikelnummer());
                case 2: // Preis 1
                    return formatPrice(price.getPreis1());
                case 3: // Preis 2
                    return formatPrice(price.getPreis2());
                case 4: // Preis 3
                    return formatPrice(price.getPreis3());
                case 5: // Preis 4
                    return formatPrice(price.getPreis4());
                case 6: // Preis 2 AbMenge
                    return formatNumber(price.getPreis2AbMenge());
                case 7: // Preis 3 AbMenge
                    return formatNumber(price.getPreis3AbMenge());
                case 8: // Preis 4 AbMenge
                    return formatNumber(price.getPreis4AbMenge());
                default:
                    return "";
            }
        }

        /**
         * Add a Price at the top of the table entity model.
         *
         * @param index not used; the price is always added at the first position
         * @param price the price to add
         */
        public void addEntry(int index, Price price) {
            // Row 0 is the new entry, so every earlier row shifts down by one.
            prices.add(0, price);
        }
    }
}
