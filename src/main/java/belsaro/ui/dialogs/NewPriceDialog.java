package belsaro.ui.dialogs;

import java.math.BigDecimal;

import javax.swing.JLabel;
import javax.swing.JTextField;

import belsaro.utils.CurrencyFormatUtils;

/**
 * Modal dialog that asks for Preis 1 of a new price. The listener is called only for an amount in
 * the form 0,00; the dialog saves nothing itself.
 */
public class NewPriceDialog extends FormDialog {

    public interface NewPriceDialogListener {
        void onNewPriceRequested(BigDecimal preis1);
    }

    private NewPriceDialogListener listener;
    private JTextField preis1TextField = new JTextField(20);

    public NewPriceDialog() {
        super(null, "Neuer Preis");

        getRootPane().setDefaultButton(setupContent(null, createFieldPanel(
                new JLabel("Preis 1"), preis1TextField), "Anlegen"));
    }

    public void setListener(NewPriceDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOkPressed() {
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
}
