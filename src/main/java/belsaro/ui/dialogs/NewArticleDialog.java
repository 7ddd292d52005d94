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

import belsaro.database.dao.IArticleDao;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Modal dialog that asks for the Artikelnummer and Rubrik of a new article. The listener is called
 * only for a number that no article has yet; the dialog saves nothing itself.
 */
public class NewArticleDialog extends JDialog {

    public interface NewArticleDialogListener {
        void onNewArticleRequested(String artikelnummer, String rubrik);
    }

    private IArticleDao articleDao;
    private NewArticleDialogListener listener;
    private JTextField artikelnummerTextField = new JTextField(20);
    private JTextField rubrikTextField = new JTextField(20);

    public NewArticleDialog(Window owner, IArticleDao articleDao) {
        super(owner, "Neuer Artikel", ModalityType.APPLICATION_MODAL);
        this.articleDao = articleDao;

        JPanel fieldPanel = new JPanel(new GridLayout(2, 2, 10, 10));
        fieldPanel.add(new JLabel("Artikelnummer"));
        fieldPanel.add(artikelnummerTextField);
        fieldPanel.add(new JLabel("Rubrik"));
        fieldPanel.add(rubrikTextField);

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

    public void setListener(NewArticleDialogListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void onOkPressed() {
        String artikelnummer = artikelnummerTextField.getText().trim();
        if (artikelnummer.isEmpty()) {
            showError("Bitte geben Sie eine Artikelnummer ein.");
            return;
        }
        try {
            articleDao.loadArticleByArtikelnummer(artikelnummer);
            showError("Die Artikelnummer " + artikelnummer + " ist bereits vergeben.");
            return;
        } catch (NoResultException e) {
            // the number is free
        } catch (OperationFailedException e) {
            showError("Die Artikelnummer konnte nicht geprüft werden.");
            return;
        }
        dispose();
        if (listener != null) {
            listener.onNewArticleRequested(artikelnummer, rubrikTextField.getText().trim());
        }
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Fehler", JOptionPane.ERROR_MESSAGE);
    }
}
