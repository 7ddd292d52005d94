/*
 * Shows the customers returned by the customer DAO in an editable Swing table whose 88 columns map
 * by index onto Customer fields, and writes each cell edit straight back through the DAO. The
 * window class handles the new and delete buttons it inherits from TableWindow. A new customer is
 * saved first and then inserted at row 0. A delete collects the selected rows from the model and
 * passes their customer numbers to the DAO in one call. The nested model owns the loaded list,
 * which stays null until loadDataset fills it, and converts values in both directions by column
 * index.
 */
package belsaro.ui.windows;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import belsaro.ApplicationPreferences;
import belsaro.database.dao.ICustomerDao;
import belsaro.database.data.Customer;
import belsaro.database.data.Customer.Month;
import belsaro.database.data.Customer.Preisgruppe;
import belsaro.database.data.Customer.Sperrvermerk;
import belsaro.database.data.Customer.Sprachkennzeichen;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;
import belsaro.ui.dialogs.NewCustomerDialog;
import belsaro.ui.dialogs.NewCustomerDialog.NewCustomerDialogListener;

/**
 * Window over the customer table, wiring the inherited new and delete actions to the customer DAO
 * and to the CustomerTableModel it passes to the superclass.
 */
public class CustomerTableWindow extends TableWindow {

    /**
     * Kept here as well as in the model, because the button handlers save and delete customers
     * outside the model.
     */
    private ICustomerDao customerDao;

    /**
     * Guice assisted injection: the parent frame comes from the factory call that creates the
     * window, while the DAO and the preferences come from the injector.
     */
    @Inject
    public CustomerTableWindow(@Assisted JFrame parent, ICustomerDao customerDao, ApplicationPreferences applicationPreferences) {
        // The model is built with the same DAO instance before the field below is set, so the
        // model never depends on this window's field.
        super(parent, applicationPreferences, "Kunden", new CustomerTableModel(customerDao));

        this.customerDao = customerDao;

        // Both buttons are turned on explicitly. The delete button also gets the confirmation
        // question shown before onDeleteItemButtonPressed is called.
        setNewItemButtonEnabled("Neuer Kunde…");
        setDeleteItemButtonEnabled("Ausgewählte Kunden löschen…", "Wollen Sie die ausgewählten Kunden wirlich löschen?");
    }

    /**
     * Opens the dialog that asks for a customer number. The actual work happens in the listener,
     * only after the dialog reports a requested number.
     */
    @Override
    protected void onNewItemButtonPressed() {
        // The dialog receives the DAO as well as this window as its owner.
        NewCustomerDialog dlg = new NewCustomerDialog(this, customerDao);
        // The listener is set before showDialog so that a number confirmed in the dialog reaches
        // the callback below.
        dlg.setListener(new NewCustomerDialogListener() {

            @Override
            public void onNewCustomerRequested(String kundennummer) {
                // The new customer carries only its customer number. Every other field keeps the
                // Builder's defaults until the user edits the row in the table.
                Customer customer = new Customer.Builder(kundennummer).build();
                try {
                    // Saving comes before the model change. If saveCustomer throws, the row is
                    // never added, so the table and the database stay in step.
                    customerDao.saveCustomer(customer);
                    ((CustomerTableModel) getModel()).addEntry(0, customer);
                    // The new customer sits at list index 0, so scrolling there brings the fresh
                    // row into view.
                    scrollToIndex(0);
                } catch (OperationFailedException e) {
                    // A failed save leaves the table unchanged and only reports the error.
                    showChangesCouldNotBeSavedErrorDialog();
                }
            }

        });
        dlg.showDialog();
    }

    /**
     * Receives the selected row indices after the user has confirmed the question set in the
     * constructor.
     */
    @Override
    protected void onDeleteItemButtonPressed(int[] selectedRows) {
        try {
            // The inherited model is the CustomerTableModel passed to super in the constructor, so
            // this cast holds for this window.
            CustomerTableModel model = (CustomerTableModel) getModel();
            // Sized to the selection, since each removed customer adds exactly one number.
            List<String> affectedNumbers = new ArrayList<>(selectedRows.length);
            // removeEntries takes the rows out of the model and returns the customers it removed,
            // so their numbers can be gathered here for the database call.
            for (Customer customer : model.removeEntries(selectedRows)) {
                affectedNumbers.add(customer.getKundennummer());
            }
            // All numbers go to the DAO in one call instead of one call per customer.
            customerDao.deleteCustomersByKundennummer(affectedNumbers);
        } catch (OperationFailedException | NoResultException e) {
            // A NoResultException from the DAO is reported with the same save-error dialog as any
            // other failed operation.
            showChangesCouldNotBeSavedErrorDialog();
        }
    }

    /**
     * Table model behind the window. Column indices tie together five places: the columns array,
     * getColumnClass, adjustTableDetails, getValueAt and setValueAt. Adding or moving a column
     * means changing all of them together.
     */
    private static class CustomerTableModel extends AbstractTableWindowModel {

        /**
         * Header titles, indexed by model column. There are 88 entries: 0 to 67 hold single
         * fields, 68 to 87 hold Kundennummer 1 to 20. Index 16 is Sprachkennzeichen, 19
         * Preislistenzwang and 29 Sperrvermerk, the three columns with special classes below.
         */
        private final static String[] columns = new String[] {
            "Kundennummer", "Kundentyp", "Kundengruppe", "Kurzbezeichnung",
            "Name 1", "Name 2", "Strasse mit Hausnr.", "Postleitzahl", "Ort",
            "Ansprechparter", "Vertreternummer", "Telefon", "Handy", "Fax",
            "E-Mail", "Länderkennzeichen", "Sprachkennzeichen", "Preislistenkennzeichen",
            "Preisgruppe", "Preislistenzwang", "Rabatt 2", "Rabatt 1",
            "Bankverbindung (Name der Bank)", "Bankleitzahl oder IBAN",
            "Kontonummer", "Einkaufsverband Name", "Einkaufsverband Nummer",
            "Lieferkonditionen", "Zahlungsart", "Sperrvermerk", "Sperrgrund",
            "Umsatz gesamt Vorjahr", "Umsatz gesamt aktuelles Jahr",
            "Umsatz Vorjahr Januar", "Umsatz Vorjahr Februar", "Umsatz Vorjahr März",
            "Umsatz Vorjahr April", "Umsatz Vorjahr Mai", "Umsatz Vorjahr Juni",
            "Umsatz Vorjahr Juli", "Umsatz Vorjahr August", "Umsatz Vorjahr September",
            "Umsatz Vorjahr Oktober", "Umsatz Vorjahr November", "Umsatz Vorjahr Dezember",
            "Umsatz aktuelles Jahr Januar", "Umsatz aktuelles Jahr Februar",
            "Umsatz aktuelles Jahr März", "Umsatz aktuelles Jahr April",
            "Umsatz aktuelles Jahr Mai", "Umsatz aktuelles Jahr Juni",
            "Umsatz aktuelles Jahr Juli", "Umsatz aktuelles Jahr August",
            "Umsatz aktuelles Jahr September", "Umsatz aktuelles Jahr Oktober",
            "Umsatz aktuelles Jahr November", "Umsatz aktuelles Jahr Dezember",
            "Offene Posten", "Offene Posten fällig", "Zusatz 1", "Zusatz 2",
            "Koordinaten", "Kommentare", "Debitorenpreisgruppe", "Debitorenrabattgruppe",
            "Adresse 2", "Vertreter Name", "Vertreter Telefon", "Kundennummer 1",
            "Kundennummer 2", "Kundennummer 3", "Kundennummer 4", "Kundennummer 5",
            "Kundennummer 6", "Kundennummer 7", "Kundennummer 8", "Kundennummer 9",
            "Kundennummer 10", "Kundennummer 11", "Kundennummer 12", "Kundennummer 13",
            "Kundennummer 14", "Kundennummer 15", "Kundennummer 16", "Kundennummer 17",
            "Kundennummer 18", "Kundennummer 19", "Kundennummer 20"
        };

        /**
         * Used both to load the list and to save every single cell edit.
         */
        private ICustomerDao customerDao;
        /**
         * Row list in display order. It is null until loadDataset runs, so getRowCount, getValueAt
         * and setValueAt need loadDataset to have been called first.
         */
        private List<Customer> customers;

        /**
         * Only stores the DAO. No data is loaded here, so customers stays null until loadDataset
         * runs.
         */
        public CustomerTableModel(ICustomerDao customerDao) {
            this.customerDao = customerDao;
        }

        /**
         * Inserts the customer at the given list position. The only caller in this file passes
         * index 0.
         */
        public void addEntry(int index, Customer customer) {
            customers.add(index, customer);
            // The insert event names row 0, the position used by the window's new-customer
            // handler.
            fireTableRowsInserted(0, 0);
        }

        /**
         * Installs combo-box editors on the two coded columns after the superclass has set up the
         * table.
         */
        @Override
        public void adjustTableDetails(JTable table) {
            // The superclass setup runs first, and the two editors are then set on top of it.
            super.adjustTableDetails(table);
            // The items are the same value objects that getValueAt returns for column 16. Because
            // SprachkennzeichenValue defines equals, the editor can preselect the item matching
            // the current cell.
            JComboBox<SprachkennzeichenValue> sprachkennzeichenCombo = new JComboBox<>();
            // A null item lets the user clear the language code. setValueAt turns it into a null
            // Sprachkennzeichen.
            sprachkennzeichenCombo.addItem(new SprachkennzeichenValue(null));
            sprachkennzeichenCombo.addItem(new SprachkennzeichenValue(0));
            sprachkennzeichenCombo.addItem(new SprachkennzeichenValue(1));
            sprachkennzeichenCombo.addItem(new SprachkennzeichenValue(2));
            sprachkennzeichenCombo.addItem(new SprachkennzeichenValue(3));
            // Column 16 is Sprachkennzeichen in the columns array. The index here has to match
            // getColumnClass and the setValueAt case that casts to SprachkennzeichenValue.
            table.getColumnModel().getColumn(16).setCellEditor(new DefaultCellEditor(sprachkennzeichenCombo));

            // Blocking codes 0 to 2. There is no null item, unlike the language combo, because
            // setValueAt always builds a Sperrvermerk from the chosen int.
            JComboBox<SperrvermerkValue> sperrvermerkCombo = new JComboBox<>();
            sperrvermerkCombo.addItem(new SperrvermerkValue(0));
            sperrvermerkCombo.addItem(new SperrvermerkValue(1));
            sperrvermerkCombo.addItem(new SperrvermerkValue(2));
            // Column 29 is Sperrvermerk. The editor's items are SperrvermerkValue objects, which
            // is the type setValueAt casts to in case 29.
            table.getColumnModel().getColumn(29).setCellEditor(new DefaultCellEditor(sperrvermerkCombo));
        }

        /**
         * Tells the JTable which value type each column holds, so it can pick renderers and
         * editors by class.
         */
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Only three columns use a non-String type. Every other column exchanges text, which
            // setValueAt parses where a number is needed.
            switch (columnIndex) {
                case 16:
                    return SprachkennzeichenValue.class;
                case 19:
                    return BooleanYesNo.class;
                case 29:
                    return SperrvermerkValue.class;
                default:
                    return String.class;
            }
        }

        /**
         * Every cell is editable, including the customer number in column 0 and the
         * computed-looking turnover columns.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        /**
         * Applies one edited cell to the customer in that row and then saves the whole customer
         * with customerDao.update. Edits are written to the database one cell at a time, with no
         * separate save step.
         */
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            try {
                // The row index is used directly as an index into customers.
                Customer customer = customers.get(rowIndex);
                switch (columnIndex) {
                    case 0:
                        // Text columns take the edited String as it is. Each cast relies on
                        // getColumnClass reporting String for that column.
                        customer.setKundennummer((String) value);
                        break;
                    case 1:
                        customer.setKundentyp((String) value);
                        break;
                    case 2:
                        // Numeric text is parsed by the inherited helper. An
                        // IllegalArgumentException thrown here, which includes
                        // NumberFormatException, jumps to the catch below, so update is skipped
                        // and the edit is dropped.
                        customer.setKundengruppe(parseIntegerOrShowError((String) value));
                        break;
                    case 3:
                        customer.setKurzbezeichnung((String) value);
                        break;
                    case 4:
                        customer.setName1((String) value);
                        break;
                    case 5:
                        customer.setName2((String) value);
                        break;
                    case 6:
                        customer.setStrasseHausnr((String) value);
                        break;
                    case 7:
                        customer.setPostleitzahl((String) value);
                        break;
                    case 8:
                        customer.setOrt((String) value);
                        break;
                    case 9:
                        customer.setAnsprechpartner((String) value);
                        break;
                    case 10:
                        customer.setVertreternummer((String) value);
                        break;
                    case 11:
                        customer.setTelefon((String) value);
                        break;
                    case 12:
                        customer.setMobiltelefon((String) value);
                        break;
                    case 13:
                        customer.setFax((String) value);
                        break;
                    case 14:
                        customer.setEmail((String) value);
                        break;
                    case 15:
                        customer.setLaenderkennzeichen((String) value);
                        break;
                    case 16:
                        // The value is the item picked from the combo editor installed in
                        // adjustTableDetails. For example, the item labelled "(1) Englisch" holds
                        // 1 and becomes new Sprachkennzeichen(1), while "Nicht gesetzt" holds null
                        // and clears the field.
                        SprachkennzeichenValue sprachkennzeichenValue = (SprachkennzeichenValue) value;
                        if (sprachkennzeichenValue.getValue() == null) {
                            customer.setSprachkennzeichen(null);
                        } else {
                            customer.setSprachkennzeichen(new Sprachkennzeichen(sprachkennzeichenValue.getValue()));
                        }
                        break;
                    case 17:
                        customer.setPreislistenkennzeichen((String) value);
                        break;
                    case 18:
                        // The text is parsed to an integer and wrapped in a Preisgruppe. If
                        // parsing throws, no Preisgruppe is built and the customer is not saved.
                        Preisgruppe preisgruppe = new Preisgruppe(parseIntegerOrShowError((String) value));
                        customer.setPreisgruppe(preisgruppe);
                        break;
                    case 19:
                        // Column 19 reports BooleanYesNo in getColumnClass, so the edited value
                        // arrives as that wrapper and is unwrapped here.
                        customer.setPreislistenzwang(((BooleanYesNo) value).getValue());
                        break;
                    case 20:
                        // Rabatt 2 is at index 20 and Rabatt 1 at 21, matching the order of the
                        // titles in the columns array.
                        customer.setRabatt2(parsePercentageOrShowError((String) value));
                        break;
                    case 21:
                        customer.setRabatt1(parsePercentageOrShowError((String) value));
                        break;
                    case 22:
                        customer.setBankName((String) value);
                        break;
                    case 23:
                        customer.setBankleitzahlIban((String) value);
                        break;
                    case 24:
                        customer.setKontonummer((String) value);
                        break;
                    case 25:
                        customer.setEinkaufsverbandName((String) value);
                        break;
                    case 26:
                        customer.setEinkaufsverbandNummer((String) value);
                        break;
                    case 27:
                        customer.setLieferkonditionen((String) value);
                        break;
                    case 28:
                        customer.setZahlungsart((String) value);
                        break;
                    case 29:
                        // The chosen combo item holds an int from 0 to 2, which is wrapped in a
                        // new Sperrvermerk.
                        SperrvermerkValue sperrvermerkValue = (SperrvermerkValue) value;
                        Sperrvermerk sperrvermerk = new Sperrvermerk(sperrvermerkValue.getValue());
                        customer.setSperrvermerk(sperrvermerk);
                        break;
                    case 30:
                        customer.setSperrgrund((String) value);
                        break;
                    case 31:
                        // Money columns go through the inherited BigDecimal parser, passing
                        // "Betrag" as the name of the value.
                        customer.setUmsatzGesamtVorjahr(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 32:
                        customer.setUmsatzGesamtAktuellesJahr(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 33:
                        // Columns 33 to 44 are last year's months January to December, and 45 to
                        // 56 are this year's. Column n maps to month n − 33 or n − 45 counted from
                        // January, for example 40 gives AUGUST of last year.
                        customer.setUmsatzVorjahr(Month.JANUARY, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 34:
                        customer.setUmsatzVorjahr(Month.FEBRUARY, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 35:
                        customer.setUmsatzVorjahr(Month.MARCH, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 36:
                        customer.setUmsatzVorjahr(Month.APRIL, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 37:
                        customer.setUmsatzVorjahr(Month.MAY, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 38:
                        customer.setUmsatzVorjahr(Month.JUNE, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 39:
                        customer.setUmsatzVorjahr(Month.JULY, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 40:
                        customer.setUmsatzVorjahr(Month.AUGUST, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 41:
                        customer.setUmsatzVorjahr(Month.SEPTEMBER, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 42:
                        customer.setUmsatzVorjahr(Month.OCTOBER, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 43:
                        customer.setUmsatzVorjahr(Month.NOVEMBER, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 44:
                        customer.setUmsatzVorjahr(Month.DECEMBER, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 45:
                        customer.setUmsatzAktuellesJahr(Month.JANUARY, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 46:
                        customer.setUmsatzAktuellesJahr(Month.FEBRUARY, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 47:
                        customer.setUmsatzAktuellesJahr(Month.MARCH, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 48:
                        customer.setUmsatzAktuellesJahr(Month.APRIL, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 49:
                        customer.setUmsatzAktuellesJahr(Month.MAY, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 50:
                        customer.setUmsatzAktuellesJahr(Month.JUNE, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 51:
                        customer.setUmsatzAktuellesJahr(Month.JULY, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 52:
                        customer.setUmsatzAktuellesJahr(Month.AUGUST, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 53:
                        customer.setUmsatzAktuellesJahr(Month.SEPTEMBER, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 54:
                        customer.setUmsatzAktuellesJahr(Month.OCTOBER, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 55:
                        customer.setUmsatzAktuellesJahr(Month.NOVEMBER, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 56:
                        customer.setUmsatzAktuellesJahr(Month.DECEMBER, parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 57:
                        customer.setOffenePosten(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 58:
                        customer.setOffenePostenFaellig(parseBigDecimalOrShowError((String) value, "Betrag"));
                        break;
                    case 59:
                        customer.setZusatz1((String) value);
                        break;
                    case 60:
                        customer.setZusatz2((String) value);
                        break;
                    case 61:
                        customer.setKoordinaten((String) value);
                        break;
                    case 62:
                        customer.setKommentare((String) value);
                        break;
                    case 63:
                        customer.setDebitorenpreisgruppe((String) value);
                        break;
                    case 64:
                        customer.setDebitorenrabattgruppe((String) value);
                        break;
                    case 65:
                        customer.setAdresse2((String) value);
                        break;
                    case 66:
                        customer.setVertreterName((String) value);
                        break;
                    case 67:
                        customer.setVertreterTelefon((String) value);
                        break;
                    case 68:
                        customer.setKundennummer1((String) value);
                        break;
                    case 69:
                        customer.setKundennummer2((String) value);
                        break;
                    case 70:
                        customer.setKundennummer3((String) value);
                        break;
                    case 71:
                        customer.setKundennummer4((String) value);
                        break;
                    case 72:
                        customer.setKundennummer5((String) value);
                        break;
                    case 73:
                        customer.setKundennummer6((String) value);
                        break;
                    case 74:
                        customer.setKundennummer7((String) value);
                        break;
                    case 75:
                        customer.setKundennummer8((String) value);
                        break;
                    case 76:
                        customer.setKundennummer9((String) value);
                        break;
                    case 77:
                        customer.setKundennummer10((String) value);
                        break;
                    case 78:
                        customer.setKundennummer11((String) value);
                        break;
                    case 79:
                        customer.setKundennummer12((String) value);
                        break;
                    case 80:
                        customer.setKundennummer13((String) value);
                        break;
                    case 81:
                        customer.setKundennummer14((String) value);
                        break;
                    case 82:
                        customer.setKundennummer15((String) value);
                        break;
                    case 83:
                        customer.setKundennummer16((String) value);
                        break;
                    case 84:
                        customer.setKundennummer17((String) value);
                        break;
                    case 85:
                        customer.setKundennummer18((String) value);
                        break;
                    case 86:
                        customer.setKundennummer19((String) value);
                        break;
                    case 87:
                        customer.setKundennummer20((String) value);
                        break;
                }
                // Runs after every case, so even an unchanged text cell triggers a database update
                // of the whole customer. A column index with no case also reaches this call.
                customerDao.update(customer);
            } catch (IllegalArgumentException e) {
                // Invalid input: the change is discarded and nothing is saved
            } catch (OperationFailedException e) {
                // When update fails, the change stays on the in-memory Customer but is not stored,
                // and the user sees the save-error dialog.
                showChangesCouldNotBeSavedErrorDialog();
            }
        }

        /**
         * Builds the display value for one cell. Text fields pass through formatString, numbers
         * through formatNumber, percentages and amounts through their own formatters, and the
         * three coded columns return the same wrapper types that their editors use.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The row index is used directly into the loaded list, like in setValueAt.
            Customer customer = customers.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return formatString(customer.getKundennummer());
                case 1:
                    return formatString(customer.getKundentyp());
                case 2:
                    return formatNumber(customer.getKundengruppe());
                case 3:
                    return formatString(customer.getKurzbezeichnung());
                case 4:
                    return formatString(customer.getName1());
                case 5:
                    return formatString(customer.getName2());
                case 6:
                    return formatString(customer.getStrasseHausnr());
                case 7:
                    return formatString(customer.getPostleitzahl());
                case 8:
                    return formatString(customer.getOrt());
                case 9:
                    return formatString(customer.getAnsprechpartner());
                case 10:
                    return formatString(customer.getVertreternummer());
                case 11:
                    return formatString(customer.getTelefon());
                case 12:
                    return formatString(customer.getMobiltelefon());
                case 13:
                    return formatString(customer.getFax());
                case 14:
                    return formatString(customer.getEmail());
                case 15:
                    return formatString(customer.getLaenderkennzeichen());
                case 16:
                    // A missing language code is shown as the null wrapper, which displays "Nicht
                    // gesetzt" and equals the null combo item.
                    if (customer.getSprachkennzeichen() != null) {
                        return new SprachkennzeichenValue(customer.getSprachkennzeichen().getValue());
                    } else {
                        return new SprachkennzeichenValue(null);
                    }
                case 17:
                    return formatString(customer.getPreislistenkennzeichen());
                case 18:
                    // A missing Preisgruppe is shown as an empty string instead of being passed to
                    // formatNumber.
                    return customer.getPreisgruppe() != null ? formatNumber(customer.getPreisgruppe().getValue()) : "";
                case 19:
                    // Wrapped so the column matches the BooleanYesNo class reported for column 19.
                    return new BooleanYesNo(customer.getPreislistenzwang());
                case 20:
                    return formatPercentage(customer.getRabatt2());
                case 21:
                    return formatPercentage(customer.getRabatt1());
                case 22:
                    return formatString(customer.getBankName());
                case 23:
                    return formatString(customer.getBankleitzahlIban());
                case 24:
                    return formatString(customer.getKontonummer());
                case 25:
                    return formatString(customer.getEinkaufsverbandName());
                case 26:
                    return formatString(customer.getEinkaufsverbandNummer());
                case 27:
                    return formatString(customer.getLieferkonditionen());
                case 28:
                    return formatString(customer.getZahlungsart());
                case 29:
                    // Unlike column 16, this case has no null check and reads the Sperrvermerk
                    // value directly.
                    return new SperrvermerkValue(customer.getSperrvermerk().getValue());
                case 30:
                    return formatString(customer.getSperrgrund());
                case 31:
                    // Totals and monthly amounts are all formatted as prices. Their column order
                    // mirrors setValueAt exactly.
                    return formatPrice(customer.getUmsatzGesamtVorjahr());
                case 32:
                    return formatPrice(customer.getUmsatzGesamtAktuellesJahr());
                case 33:
                    return formatPrice(customer.getUmsatzVorjahr(Month.JANUARY));
                case 34:
                    return formatPrice(customer.getUmsatzVorjahr(Month.FEBRUARY));
                case 35:
                    return formatPrice(customer.getUmsatzVorjahr(Month.MARCH));
                case 36:
                    return formatPrice(customer.getUmsatzVorjahr(Month.APRIL));
                case 37:
                    return formatPrice(customer.getUmsatzVorjahr(Month.MAY));
                case 38:
                    return formatPrice(customer.getUmsatzVorjahr(Month.JUNE));
                case 39:
                    return formatPrice(customer.getUmsatzVorjahr(Month.JULY));
                case 40:
                    return formatPrice(customer.getUmsatzVorjahr(Month.AUGUST));
                case 41:
                    return formatPrice(customer.getUmsatzVorjahr(Month.SEPTEMBER));
                case 42:
                    return formatPrice(customer.getUmsatzVorjahr(Month.OCTOBER));
                case 43:
                    return formatPrice(customer.getUmsatzVorjahr(Month.NOVEMBER));
                case 44:
                    return formatPrice(customer.getUmsatzVorjahr(Month.DECEMBER));
                case 45:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.JANUARY));
                case 46:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.FEBRUARY));
                case 47:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.MARCH));
                case 48:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.APRIL));
                case 49:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.MAY));
                case 50:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.JUNE));
                case 51:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.JULY));
                case 52:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.AUGUST));
                case 53:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.SEPTEMBER));
                case 54:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.OCTOBER));
                case 55:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.NOVEMBER));
                case 56:
                    return formatPrice(customer.getUmsatzAktuellesJahr(Month.DECEMBER));
                case 57:
                    return formatPrice(customer.getOffenePosten());
                case 58:
                    return formatPrice(customer.getOffenePostenFaellig());
                case 59:
                    return formatString(customer.getZusatz1());
                case 60:
                    return formatString(customer.getZusatz2());
                case 61:
                    return formatString(customer.getKoordinaten());
                case 62:
                    return formatString(customer.getKommentare());
                case 63:
                    return formatString(customer.getDebitorenpreisgruppe());
                case 64:
                    return formatString(customer.getDebitorenrabattgruppe());
                case 65:
                    return formatString(customer.getAdresse2());
                case 66:
                    return formatString(customer.getVertreterName());
                case 67:
                    return formatString(customer.getVertreterTelefon());
                case 68:
                    return formatString(customer.getKundennummer1());
                case 69:
                    return formatString(customer.getKundennummer2());
                case 70:
                    return formatString(customer.getKundennummer3());
                case 71:
                    return formatString(customer.getKundennummer4());
                case 72:
                    return formatString(customer.getKundennummer5());
                case 73:
                    return formatString(customer.getKundennummer6());
                case 74:
                    return formatString(customer.getKundennummer7());
                case 75:
                    return formatString(customer.getKundennummer8());
                case 76:
                    return formatString(customer.getKundennummer9());
                case 77:
                    return formatString(customer.getKundennummer10());
                case 78:
                    return formatString(customer.getKundennummer11());
                case 79:
                    return formatString(customer.getKundennummer12());
                case 80:
                    return formatString(customer.getKundennummer13());
                case 81:
                    return formatString(customer.getKundennummer14());
                case 82:
                    return formatString(customer.getKundennummer15());
                case 83:
                    return formatString(customer.getKundennummer16());
                case 84:
                    return formatString(customer.getKundennummer17());
                case 85:
                    return formatString(customer.getKundennummer18());
                case 86:
                    return formatString(customer.getKundennummer19());
                case 87:
                    return formatString(customer.getKundennummer20());
            }
            // Reached only for an index outside 0 to 87, for which an empty cell is shown.
            return "";
        }

        /**
         * Called to fill the model. customers is replaced completely, so any earlier list and the
         * rows it held are discarded.
         */
        @Override
        public void loadDataset() {
            try {
                // On failure a message is shown and the table has no rows.
                customers = customerDao.loadAll();
            } catch (OperationFailedException e) {
                // A fresh empty list keeps getRowCount and the other row methods usable after a
                // failed load.
                customers = new ArrayList<>();
                // A null parent makes JOptionPane use a default frame, so the message does not
                // depend on this window being visible yet.
                JOptionPane.showMessageDialog(null, "Die Kunden konnten nicht geladen werden.", "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }

        /**
         * Looks the title up in the columns array, so an index outside 0 to 87 throws
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        public String getColumnTitle(int column) {
            return columns[column];
        }

        /**
         * Depends on loadDataset having set customers.
         */
        @Override
        public int getRowCount() {
            return customers.size();
        }

        /**
         * The column count follows the columns array, which currently gives 88.
         */
        @Override
        public int getColumnCount() {
            return columns.length;
        }

        /**
         * Removes the rows at the given indices and returns the removed customers in the order the
         * indices were given.
         */
        public Collection<Customer> removeEntries(int[] indices) {
            List<Customer> removedEntries = new ArrayList<>(indices.length);
            // The customers are collected before anything is removed, because removing by index
            // would shift later rows. For example, with indices [1, 3] in five rows, removing row
            // 1 first would move the old row 3 to index 2.
            for (int index : indices) {
                removedEntries.add(customers.get(index));
            }
            // removeAll drops every list element equal to one of the collected customers, so the
            // result no longer depends on their positions.
            customers.removeAll(removedEntries);
            // The removed rows need not be adjacent, so the table and its sorter reload all rows.
            fireTableDataChanged();
            // The caller uses these customers to read the numbers it deletes in the database.
            return removedEntries;
        }

        /**
         * Combo item and cell value for the language-code column. It wraps a nullable Integer so
         * that "not set" can be chosen in the editor like any other item.
         */
        private static class SprachkennzeichenValue {

            /**
             * Null means no language code. Any other value passed the range check in the
             * constructor.
             */
            private Integer value;

            /**
             * Accepts null or 0 to 4 and throws IllegalArgumentException otherwise. Inside
             * setValueAt, that exception type is caught and the edit is discarded.
             */
            public SprachkennzeichenValue(Integer value) {
                if (value != null && (value < 0 || value > 4)) {
                    throw new IllegalArgumentException();
                }
                this.value = value;
            }

            /**
             * Null when no language code is set. setValueAt checks for this before building a
             * Sprachkennzeichen.
             */
            public Integer getValue() {
                return value;
            }

            // The combo editor selects the item that equals the cell's value.
            @Override
            public boolean equals(Object obj) {
                return obj instanceof SprachkennzeichenValue && Objects.equals(((SprachkennzeichenValue) obj).value, value);
            }

            /**
             * Consistent with equals: two wrappers with the same value, including two nulls, give
             * the same hash, since Objects.hashCode(null) is 0.
             */
            @Override
            public int hashCode() {
                return Objects.hashCode(value);
            }

            /**
             * This text is what both the combo editor and the cell show.
             */
            @Override
            public String toString() {
                if (value == null) {
                    return "Nicht gesetzt";
                }
                // Codes 0 to 3 get a labelled name.
                switch (value) {
                    case 0:
                        return "(0) Deutsch";
                    case 1:
                        return "(1) Englisch";
                    case 2:
                        return "(2) Französisch";
                    case 3:
                        return "(3) Niederländisch";
                }
                // Any value without a label above, such as 4, shows as an empty string.
                return "";
            }

        }

        /**
         * Combo item and cell value for the blocking-code column. It wraps a plain int and has no
         * null state.
         */
        private static class SperrvermerkValue {

            /**
             * No range check is done here. The combo offers only 0, 1 and 2.
             */
            private int value;

            public SperrvermerkValue(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            // The combo editor selects the item that equals the cell's value.
            @Override
            public boolean equals(Object obj) {
                return obj instanceof SperrvermerkValue && ((SperrvermerkValue) obj).value == value;
            }

            /**
             * Consistent with equals, which compares only the int value.
             */
            @Override
            public int hashCode() {
                return Integer.hashCode(value);
            }

            /**
             * Shows the number in brackets before the label, so the code is visible in both the
             * cell and the combo list.
             */
            @Override
            public String toString() {
                switch (value) {
                    case 0:
                        return "(0) Nicht gesperrt";
                    case 1:
                        return "(1) Gesperrt (Sperrgrund auswählbar)";
                    case 2:
                        return "(2) Gesperrt (Sperrgrund nicht auswählbar)";
                }
                // An int outside 0 to 2 shows as an empty string.
                return "";
            }

        }

    }

}
