package belsaro.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Modal dialog of this package that asks for a few values: the form stands above the buttons
 * "Abbrechen" and OK, and OK calls onOkPressed().
 */
abstract class FormDialog extends JDialog {

    /**
     * Loads the record with a number; NoResultException tells that the number is free.
     */
    interface NumberLookup {
        void load(String number) throws NoResultException, OperationFailedException;
    }

    FormDialog(Window owner, String title) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
    }

    /**
     * @param labelsAndFields the label and the field of each row, one after the other
     */
    static JPanel createFieldPanel(Component... labelsAndFields) {
        JPanel fieldPanel = new JPanel(new GridLayout(labelsAndFields.length / 2, 2, 10, 10));
        for (Component component : labelsAndFields) {
            fieldPanel.add(component);
        }
        return fieldPanel;
    }

    /**
     * Lays out the dialog: north (if not <code>null</code>) and center above the buttons.
     *
     * @param okText text of the button that calls onOkPressed()
     * @return that button
     */
    protected JButton setupContent(JComponent north, JComponent center, String okText) {
        JButton okButton = new JButton(okText);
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
        if (north != null) {
            contentPane.add(north, BorderLayout.NORTH);
        }
        contentPane.add(center, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPane);
        return okButton;
    }

    public void showDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    protected abstract void onOkPressed();

    /**
     * Reads a number that no record has yet, e.g. the Artikelnummer of a new article.
     *
     * @param name name of the number in the error messages
     * @return the trimmed number, or <code>null</code> after an error message when it is empty,
     *         taken or could not be checked
     */
    protected String readFreeNumber(JTextField field, String name, NumberLookup lookup) {
        String number = field.getText().trim();
        if (number.isEmpty()) {
            showError("Bitte geben Sie eine " + name + " ein.");
            return null;
        }
        try {
            lookup.load(number);
            showError("Die " + name + " " + number + " ist bereits vergeben.");
            return null;
        } catch (NoResultException e) {
            // the number is free
        } catch (OperationFailedException e) {
            showError("Die " + name + " konnte nicht geprüft werden.");
            return null;
        }
        return number;
    }

    protected void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Fehler", JOptionPane.ERROR_MESSAGE);
    }
}
