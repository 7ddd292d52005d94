/*
 * Asks in a modal form for the Kundennummer of a new customer and passes it to the listener once
 * readFreeNumber has found no customer with it through the customer DAO. An empty, taken or
 * uncheckable number keeps the dialog open with an error message.
 */
package belsaro.ui.dialogs;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTextField;

import belsaro.database.dao.ICustomerDao;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Modal dialog that asks for the Kundennummer of a new customer. The listener is called only for a
 * number that no customer has yet; the dialog saves nothing itself.
 */
public class NewCustomerDialog extends FormDialog {

    public interface NewCustomerDialogListener {
        void onNewCustomerRequested(String kundennummer);
    }

    private ICustomerDao customerDao;
    private NewCustomerDialogListener listener;
    private JTextField kundennummerTextField = new JTextField(20);

    public NewCustomerDialog(Window owner, ICustomerDao customerDao) {
        super(owner, "Neuer Kunde");
        this.customerDao = customerDao;

        // The button returned by setupContent becomes the default button, so Enter in the field
        // runs onOkPressed.
        getRootPane().setDefaultButton(setupContent(null, createFieldPanel(
                new JLabel("Kundennummer"), kundennummerTextField), "Anlegen"));
    }

    public void setListener(NewCustomerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOkPressed() {
        String kundennummer = readFreeNumber(kundennummerTextField, "Kundennummer", new NumberLookup() {
            @Override
            public void load(String number) throws NoResultException, OperationFailedException {
                // Any customer that loads counts as taken; only a NoResultException from the DAO
                // marks the number as free.
                customerDao.loadCustomerByKundennummer(number);
            }
        });
        if (kundennummer == null) {
            return;
        }
        // The dialog closes before notifying, so the listener runs with it already gone; without a
        // listener the number is simply dropped.
        dispose();
        if (listener != null) {
            listener.onNewCustomerRequested(kundennummer);
        }
    }
}
