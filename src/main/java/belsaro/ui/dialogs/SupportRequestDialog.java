package belsaro.ui.dialogs;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import belsaro.ui.UiModule;

/**
 * Modal dialog in which the user writes a support request. Sending is left to the
 * SupportRequestSenderDialog that the bound factory builds.
 */
public class SupportRequestDialog extends JDialog {

    private UiModule.SupportRequestSenderDialogFactory senderDialogFactory;
    private JTextField nameTextField = new JTextField(30);
    private JTextField emailTextField = new JTextField(30);
    private JTextField subjectTextField = new JTextField(30);
    private JTextArea messageTextArea = new JTextArea(12, 40);

    @Inject
    public SupportRequestDialog(@Assisted Window parent, UiModule.SupportRequestSenderDialogFactory senderDialogFactory) {
        super(parent, "Supportanfrage senden", ModalityType.APPLICATION_MODAL);
        this.senderDialogFactory = senderDialogFactory;

        JPanel fieldPanel = new JPanel(new GridLayout(3, 2, 10, 10));
        fieldPanel.add(new JLabel("Ihr Name"));
        fieldPanel.add(nameTextField);
        fieldPanel.add(new JLabel("Ihre Email-Adresse"));
        fieldPanel.add(emailTextField);
        fieldPanel.add(new JLabel("Betreff"));
        fieldPanel.add(subjectTextField);

        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        JPanel messagePanel = new JPanel(new BorderLayout(0, 5));
        messagePanel.add(new JLabel("Ihre Anfrage"), BorderLayout.NORTH);
        messagePanel.add(new JScrollPane(messageTextArea), BorderLayout.CENTER);

        JButton sendButton = new JButton("Senden");
        sendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onSendPressed();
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
        buttonPanel.add(sendButton);

        JPanel contentPane = new JPanel(new BorderLayout(0, 10));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(fieldPanel, BorderLayout.NORTH);
        contentPane.add(messagePanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);
        setContentPane(contentPane);
    }

    public void showDialog() {
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void onSendPressed() {
        String email = emailTextField.getText().trim();
        String message = messageTextArea.getText().trim();
        if (email.isEmpty()) {
            showError("Bitte geben Sie Ihre Email-Adresse ein, damit der Support Ihnen antworten kann.");
            return;
        }
        if (message.isEmpty()) {
            showError("Bitte beschreiben Sie Ihr Anliegen.");
            return;
        }
        dispose();
        senderDialogFactory.build(getOwner()).send(nameTextField.getText().trim(), email,
                subjectTextField.getText().trim(), message);
    }

    private void showError(String message) {
        JOptionPane.showMessageDialog(this, message, "Fehler", JOptionPane.ERROR_MESSAGE);
    }
}
