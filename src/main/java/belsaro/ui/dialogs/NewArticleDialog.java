/*
 * Collects the Artikelnummer and Rubrik of a new article in a modal form and hands them to the
 * listener once readFreeNumber has found no article with that number through the article DAO. An
 * empty, taken or uncheckable number keeps the dialog open with an error message.
 */
package belsaro.ui.dialogs;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JTextField;

import belsaro.database.dao.IArticleDao;
import belsaro.database.exceptions.NoResultException;
import belsaro.exceptions.OperationFailedException;

/**
 * Modal dialog that asks for the Artikelnummer and Rubrik of a new article. The listener is called
 * only for a number that no article has yet; the dialog saves nothing itself.
 */
public class NewArticleDialog extends FormDialog {

    public interface NewArticleDialogListener {
        void onNewArticleRequested(String artikelnummer, String rubrik);
    }

    private IArticleDao articleDao;
    private NewArticleDialogListener listener;
    private JTextField artikelnummerTextField = new JTextField(20);
    private JTextField rubrikTextField = new JTextField(20);

    public NewArticleDialog(Window owner, IArticleDao articleDao) {
        super(owner, "Neuer Artikel");
        this.articleDao = articleDao;

        // setupContent returns the Anlegen button, and making it the default button lets Enter in
        // either field run onOkPressed.
        getRootPane().setDefaultButton(setupContent(null, createFieldPanel(
                new JLabel("Artikelnummer"), artikelnummerTextField,
                new JLabel("Rubrik"), rubrikTextField), "Anlegen"));
    }

    public void setListener(NewArticleDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOkPressed() {
        String artikelnummer = readFreeNumber(artikelnummerTextField, "Artikelnummer", new NumberLookup() {
            @Override
            public void load(String number) throws NoResultException, OperationFailedException {
                // Any article that loads counts as taken; only a NoResultException from the DAO
                // lets the number through.
                articleDao.loadArticleByArtikelnummer(number);
            }
        });
        if (artikelnummer == null) {
            return;
        }
        // The dialog is disposed before notifying, so the listener runs with this dialog already
        // closed; without a listener the values are dropped.
        dispose();
        if (listener != null) {
            // The Rubrik is only trimmed and never checked, so an empty Rubrik is passed on as an
            // empty string.
            listener.onNewArticleRequested(artikelnummer, rubrikTextField.getText().trim());
        }
    }
}
