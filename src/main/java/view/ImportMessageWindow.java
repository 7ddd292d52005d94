/*
 * Document-modal dialog shown before an import continues. The constructor reads the MessagePool
 * once and formats it with describeMessages, one block per source file. "Import fortsetzen" passes
 * the policy matching the combo box index to the listener. Cancelling, whether by button or by
 * closing the window, calls onCancelImport. Both paths go through close, which saves the window
 * size and disposes the dialog before the listener runs.
 */
package view;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import belsaro.ApplicationPreferences;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.messagepool.MessagePool;
import belsaro.dataimport.messages.ImportError;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.dataimport.messages.ImportWarning;
import belsaro.exceptions.OperationFailedException;

/**
 * Modal dialog that lists the messages found while preparing an import, grouped by source file,
 * and lets the user continue the import with a chosen policy or cancel it. Closing the window
 * counts as cancelling. The window size is kept in ApplicationPreferences.
 */
@SuppressWarnings("serial")
public class ImportMessageWindow extends JDialog {

    /**
     * Preferences key under which the window size is kept.
     */
    private static final String PREF_WINDOW_STATE = "importmessagewindow";

    /**
     * Choices of the policy box, in the order of POLICIES. The first entry is ImportTask2's
     * default policy.
     */
    private static final String[] POLICY_TEXTS = {
            "die letzte Zeile importieren",
            "die erste Zeile importieren",
            "keine dieser Zeilen importieren"};
    /**
     * Must keep the order of POLICY_TEXTS; the combo box index selects from this array directly.
     */
    private static final AbstractImporter.ImportPolicy[] POLICIES = {
            AbstractImporter.ImportPolicy.SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE,
            AbstractImporter.ImportPolicy.SKIP_MALFORMED_ELEMENTS_USE_FIRST_DUPLICATE,
            AbstractImporter.ImportPolicy.SKIP_MALFORMED_ELEMENTS_NO_DUPLICATES};

    /**
     * Receives the user's decision; exactly one of the methods is called per window.
     */
    public interface ImportMessageWindowListener {
        void onContinueImport(AbstractImporter.ImportPolicy policy);

        void onCancelImport();
    }

    private final ApplicationPreferences applicationPreferences;
    /**
     * Optional receiver of the decision; without one the buttons only close the window.
     */
    private ImportMessageWindowListener importMessageWindowListener;
    private final JComboBox<String> policyComboBox;

    @Inject
    public ImportMessageWindow(@Assisted Window parent, ApplicationPreferences applicationPreferences, MessagePool messagePool) {
        super(parent, "Importmeldungen", Dialog.ModalityType.DOCUMENT_MODAL);
        this.applicationPreferences = applicationPreferences;

        JPanel contentPanel = new JPanel(new BorderLayout(5, 5));
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        setContentPane(contentPanel);

        JTextArea messagesTextArea = new JTextArea();
        messagesTextArea.setEditable(false);
        messagesTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // When the pool cannot be read, the header shows 0 messages and the text area shows the
        // error.
        int messageCount;
        try {
            messageCount = messagePool.getCount();
            messagesTextArea.setText(describeMessages(messagePool));
        } catch (OperationFailedException e) {
            messageCount = 0;
            messagesTextArea.setText("Die Meldungen konnten nicht gelesen werden: " + e.getMessage());
        }
        // Starts the view at the first message instead of the end of the text.
        messagesTextArea.setCaretPosition(0);

        JLabel headerLabel = new JLabel("<html>Bei der Prüfung der Importdateien wurden " + messageCount + " Meldungen gefunden.<br>"
                + "Fehlerhafte Zeilen werden beim Import übersprungen oder berichtigt.</html>");
        contentPanel.add(headerLabel, BorderLayout.NORTH);
        contentPanel.add(new JScrollPane(messagesTextArea), BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        JPanel policyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        policyPanel.add(new JLabel("Kommt ein Eintrag mehrfach vor:"));
        policyComboBox = new JComboBox<>(POLICY_TEXTS);
        policyPanel.add(policyComboBox);
        bottomPanel.add(policyPanel, BorderLayout.NORTH);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton continueButton = new JButton("Import fortsetzen");
        continueButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads the policy before close disposes the dialog.
                AbstractImporter.ImportPolicy policy = POLICIES[policyComboBox.getSelectedIndex()];
                close();
                if (importMessageWindowListener != null) {
                    importMessageWindowListener.onContinueImport(policy);
                }
            }
        });
        buttonPanel.add(continueButton);
        JButton cancelButton = new JButton("Import abbrechen");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        buttonPanel.add(cancelButton);
        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
        contentPanel.add(bottomPanel, BorderLayout.SOUTH);
        // Enter triggers "Import fortsetzen".
        getRootPane().setDefaultButton(continueButton);

        // Closing is handled by the listener below, so the window-close button also saves the size
        // and reports a cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

        // Saved size, or 700 by 450 the first time.
        ApplicationPreferences.WindowStatePreference windowState = applicationPreferences.loadWindowState(PREF_WINDOW_STATE,
                new ApplicationPreferences.WindowStatePreference(700, 450, false));
        setMinimumSize(new Dimension(500, 300));
        setSize(windowState.getWidth(), windowState.getHeight());
        setLocationRelativeTo(parent);
    }

    public void setImportMessageWindowListener(ImportMessageWindowListener importMessageWindowListener) {
        this.importMessageWindowListener = importMessageWindowListener;
    }

    private void cancel() {
        close();
        if (importMessageWindowListener != null) {
            importMessageWindowListener.onCancelImport();
        }
    }

    private void close() {
        // Stores the current size before dispose, for the next window.
        applicationPreferences.saveWindowState(PREF_WINDOW_STATE, new ApplicationPreferences.WindowStatePreference(getWidth(), getHeight(), false));
        setVisible(false);
        dispose();
    }

    /**
     * One block per source file, sorted by file name, e.g. "FEHLER  Zeile 3: Preis1 ist leer".
     */
    private static String describeMessages(MessagePool messagePool) throws OperationFailedException {
        // Copied into a new list so it can be sorted by file name.
        List<File> files = new ArrayList<>(messagePool.getSourceFiles());
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareTo(b.getName());
            }
        });

        StringBuilder text = new StringBuilder(4096);
        for (File file : files) {
            int count = messagePool.getCount(file);
            // Singular and plural, e.g. 1 gives "(1 Meldung)" and 3 gives "(3 Meldungen)".
            text.append("Datei '").append(file.getName()).append("' (").append(count).append(count == 1 ? " Meldung" : " Meldungen").append(")\n");
            for (ImportMessage message : messagePool.getMessages(file)) {
                // ImportError is checked first; any type that is neither error nor warning is
                // shown as HINWEIS. The three labels have the same width so the texts line up in
                // the monospaced font.
                if (message instanceof ImportError) {
                    text.append("FEHLER   ");
                } else if (message instanceof ImportWarning) {
                    text.append("WARNUNG  ");
                } else {
                    text.append("HINWEIS  ");
                }
                List<Integer> lines = message.getLines();
                // A space is added after each comma in the line list, so "3,7" would read "Zeilen
                // 3, 7".
                text.append(lines.size() == 1 ? "Zeile " : "Zeilen ").append(message.getLinesAsString().replace(",", ", "))
                        .append(": ").append(message.getMessage()).append('\n');
            }
            // A blank line separates the file blocks.
            text.append('\n');
        }
        return text.toString();
    }
}
