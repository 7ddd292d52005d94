package belsaro.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import belsaro.database.dao.ICustomerDao;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Modal dialog that asks for the Kundennummer of a new customer. The listener is called only for a
 * number that no customer has yet; the dialog saves nothing itself.
 */
public class NewCustomerDialog extends JDialog {

    public interface NewCustomerDialogListener {
        void onNewCustomerRequested(String kundennummer);
    }

    private ICustomerDao customerDao;
    private NewCustomerDialogListener listener;
    private JTextField kundennummerTextField = new JTextField(20);

    public NewCustomerDialog(Window owner, ICustomerDao customerDao) {
        super(owner, "Neuer Kunde", ModalityType.APPLICATION_MODAL);
        this.customerDao = customerDao;

        JPanel fieldPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        fieldPanel.add(new JLabel("Kundennummer"));
        fieldPanel.add(kundennummerTextField);

        JButton okButton = new JButton("Anlegen");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onOkPressed();
            }
        });
        JButton cancelButton = new JButton("Abbrechen");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);

        JPanel contentPane = new JPanel(new BorderLayout(0, 10));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(fieldPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPane);
        getRootPane().setDefaultButton(okButton);
    }

    public void setListener(NewCustomerDialogListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void onOkPressed() {
        String kundennummer = kundennummerTextField.getText().trim();
        if (kundennummer.isEmpty()) {
            showError("Bitte geben Sie eine Kundennummer ein.");
            return;
        }
        try {
            customerDao.loadCustomerByKundennummer(kundennummer);
            showError("Die Kundennummer " + kundennummer + " ist bereits vergeben.");
            return;
        } catch (NoResultException e) {
            // the number is free
        } catch (OperationFailedException e) {
            showError("Die Kundennummer konnte nicht geprüft werden.");
            return;
        }
        dispose();
        if (listener != null) {
            listener.onNewCustomerRequested(kundennummer);
        }
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Fehler", JOptionPane.ERROR_MESSAGE);
    }
}
