/*
 * Builds a support mail from the user's request plus version, build time and database and server
 * settings, then sends it through the SendGrid client on a SwingWorker while an indeterminate
 * progress bar runs. send starts the worker and then blocks in the modal setVisible. done()
 * disposes the dialog, which ends that wait, and reports success or the failure reason in a
 * message box owned by the parent window.
 */
package belsaro.ui.dialogs;

import com.sendgrid.SendGrid;
import com.sendgrid.SendGridException;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import belsaro.ApplicationPreferences;
import belsaro.ApplicationProperties;

/**
 * Sends a support request through SendGrid and shows its progress and the result. The mail goes
 * to the support address and carries the version, the build and the server settings that
 * support asks for first.
 */
public class SupportRequestSenderDialog extends JDialog {

    private static final String SUPPORT_EMAIL = "info@vendor.example";

    private ApplicationPreferences applicationPreferences;
    private SendGrid sendGrid;
    private ApplicationProperties applicationProperties;

    public SupportRequestSenderDialog(Window parent, ApplicationPreferences applicationPreferences, SendGrid sendGrid,
            ApplicationProperties applicationProperties) {
        super(parent, "Supportanfrage", ModalityType.APPLICATION_MODAL);
        this.applicationPreferences = applicationPreferences;
        this.sendGrid = sendGrid;
        this.applicationProperties = applicationProperties;

        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        JPanel contentPane = new JPanel(new BorderLayout(0, 10));
        contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.add(new JLabel("Ihre Supportanfrage wird gesendet..."), BorderLayout.NORTH);
        contentPane.add(progressBar, BorderLayout.CENTER);
        setContentPane(contentPane);
        // The user cannot close the progress dialog; only done() disposes it once sending has
        // ended.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * Sends the request in the background while this dialog shows the progress, then reports the
     * result. Returns when the result has been confirmed.
     */
    public void send(String name, String email, String subject, String message) {
        // The user's address is both From and Reply-To, so replies from support reach the user;
        // the footer appends the settings from the properties and preferences.
        final SendGrid.Email mail = new SendGrid.Email()
                .addTo(SUPPORT_EMAIL)
                .setFrom(email)
                .setFromName(name)
                .setReplyTo(email)
                .setSubject("Supportanfrage: " + subject)
                .setText(message + "\n\n--\n"
                        + "Version: " + applicationProperties.getVersion() + "\n"
                        + "Erstellt am: " + applicationProperties.getBuildTimestamp() + "\n"
                        + "Datenbanktyp: " + applicationPreferences.getDatabaseType() + "\n"
                        + "Port: " + applicationPreferences.getPortProtocol2_0() + "\n"
                        + "Absender Email-Adresse: " + applicationPreferences.getSendMailFrom() + "\n");

        // send is called from the event thread, so done() cannot run before setVisible below
        // starts the modal loop that dispatches it, even if sending finishes at once.
        new SwingWorker<SendGrid.Response, Void>() {
            @Override
            protected SendGrid.Response doInBackground() throws SendGridException {
                return sendGrid.send(mail);
            }

            @Override
            protected void done() {
                dispose();
                try {
                    SendGrid.Response response = get();
                    if (response.getStatus()) {
                        JOptionPane.showMessageDialog(getOwner(), "Ihre Supportanfrage wurde gesendet.",
                                "Supportanfrage", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        // A response that getStatus reports as failed shows its code and message
                        // as the reason.
                        showError(response.getCode() + " " + response.getMessage());
                    }
                } catch (InterruptedException | ExecutionException e) {
                    // The ExecutionException wraps what doInBackground threw, so its cause carries
                    // the readable message.
                    showError(e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
                }
            }
        }.execute();

        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    /**
     * The message box is owned by the parent, since this dialog is already disposed when errors
     * are shown.
     */
    private void showError(String reason) {
        JOptionPane.showMessageDialog(getOwner(), "Die Supportanfrage konnte nicht gesendet werden.\n" + reason,
                "Fehler", JOptionPane.ERROR_MESSAGE);
    }
}
