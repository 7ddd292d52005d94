/*
 * Collects name, email address, subject and message for a support request in a modal form. Once
 * the required fields are filled in, it hands them to a SupportRequestSenderDialog built by the
 * injected factory. The parent window is an assisted parameter supplied by the caller, while the
 * factory comes from the injector.
 */
package belsaro.ui.dialogs;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import belsaro.ui.UiModule;

/**
 * Modal dialog in which the user writes a support request. Sending is left to the
 * SupportRequestSenderDialog that the bound factory builds.
 */
public class SupportRequestDialog extends FormDialog {

    private UiModule.SupportRequestSenderDialogFactory senderDialogFactory;
    private JTextField nameTextField = new JTextField(30);
    private JTextField emailTextField = new JTextField(30);
    private JTextField subjectTextField = new JTextField(30);
    private JTextArea messageTextArea = new JTextArea(12, 40);

    @Inject
    public SupportRequestDialog(@Assisted Window parent, UiModule.SupportRequestSenderDialogFactory senderDialogFactory) {
        super(parent, "Supportanfrage senden");
        this.senderDialogFactory = senderDialogFactory;

        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        JPanel messagePanel = new JPanel(new BorderLayout(0, 5));
        messagePanel.add(new JLabel("Ihre Anfrage"), BorderLayout.NORTH);
        messagePanel.add(new JScrollPane(messageTextArea), BorderLayout.CENTER);

        // Unlike the other forms, no default button is set, so Enter does not send; the three text
        // fields go north and the message area takes the center.
        setupContent(createFieldPanel(
                new JLabel("Ihr Name"), nameTextField,
                new JLabel("Ihre Email-Adresse"), emailTextField,
                new JLabel("Betreff"), subjectTextField), messagePanel, "Senden");
    }

    @Override
    protected void onOkPressed() {
        String email = emailTextField.getText().trim();
        String message = messageTextArea.getText().trim();
        // Only the email address and the message are required; an empty name or subject is passed
        // on as an empty string.
        if (email.isEmpty()) {
            showError("Bitte geben Sie Ihre Email-Adresse ein, damit der Support Ihnen antworten kann.");
            return;
        }
        if (message.isEmpty()) {
            showError("Bitte beschreiben Sie Ihr Anliegen.");
            return;
        }
        // This dialog closes first; send then blocks on its own modal progress dialog, which is
        // owned by the same parent window.
        dispose();
        senderDialogFactory.build(getOwner()).send(nameTextField.getText().trim(), email,
                subjectTextField.getText().trim(), message);
    }
}
