package belsaro.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import belsaro.utils.CurrencyFormatUtils;

/**
 * Modal dialog that asks for Preis 1 of a new price. The listener is called only for an amount in
 * the form 0,00; the dialog saves nothing itself.
 */
public class NewPriceDialog extends JDialog {

    public interface NewPriceDialogListener {
        void onNewPriceRequested(BigDecimal preis1);
    }

    private NewPriceDialogListener listener;
    private JTextField preis1TextField = new JTextField(20);

    public NewPriceDialog() {
        super((Window) null, "Neuer Preis", ModalityType.APPLICATION_MODAL);

        JPanel fieldPanel = new JPanel(new GridLayout(1, 2, 10, 10));
        fieldPanel.add(new JLabel("Preis 1"));
        fieldPanel.add(preis1TextField);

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

    public void setListener(NewPriceDialogListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void onOkPressed() {
        BigDecimal preis1;
        try {
            preis1 = CurrencyFormatUtils.parseAmount(preis1TextField.getText().trim());
        } catch (IllegalArgumentException e) {
            showError("Bitte geben Sie den Preis im Format 0,00 ein.");
            return;
        }
        dispose();
        if (listener != null) {
            listener.onNewPriceRequested(preis1);
        }
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Fehler", JOptionPane.ERROR_MESSAGE);
    }
}
