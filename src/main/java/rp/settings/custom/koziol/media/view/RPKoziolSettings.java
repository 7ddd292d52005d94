/*
 * Dialog for the Koziol media directory setting. It reads the current value through
 * KoziolSettingsAccess when it is created, lets the user type a path or pick one with a directory
 * chooser, and on save checks that the directory exists before writing the value into the shared
 * settings document and saving the store file.
 */
package rp.settings.custom.koziol.media.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rp.settings.custom.koziol.media.model.KoziolSettingsAccess;
import rp.settings.custom.koziol.media.model.Setting;

/**
 * Edits the Koziol settings: the media directory whose COLLECTION/&lt;DE|EN|FR&gt; folders hold the
 * article pictures of the Koziol order PDF.
 */
public class RPKoziolSettings extends JDialog {

	private static final String MEDIA_DIRECTORY = "media_directory";

	private JTextField tMediaDirectory = new JTextField(30);

	public RPKoziolSettings() {
		setTitle("Koziol Einstellungen");
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// getSetting adds the key with an empty value if it is missing, so a first start shows an
		// empty field; the addition stays in memory until a save.
		tMediaDirectory.setText(KoziolSettingsAccess.getSetting(MEDIA_DIRECTORY).getValue());

		JButton btnPfad = new JButton("Pfad...");
		btnPfad.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the path currently in the field.
				JFileChooser fc = new JFileChooser(tMediaDirectory.getText());
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (fc.showOpenDialog(RPKoziolSettings.this) == JFileChooser.APPROVE_OPTION) {
					tMediaDirectory.setText(fc.getSelectedFile().getAbsolutePath());
				}
			}
		});
		JPanel fieldPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fieldPanel.add(new JLabel("Medienverzeichnis"));
		fieldPanel.add(tMediaDirectory);
		fieldPanel.add(btnPfad);

		JButton saveButton = new JButton("Speichern");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		JButton cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.add(cancelButton);
		buttonPane.add(saveButton);

		JPanel contentPane = new JPanel(new BorderLayout(0, 10));
		contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPane.add(fieldPanel, BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		setContentPane(contentPane);
		// Pressing Enter in the dialog triggers save.
		getRootPane().setDefaultButton(saveButton);
	}

	private void save() {
		String mediaDirectory = tMediaDirectory.getText().trim();
		// The check comes before anything is written, so a path that is not an existing directory
		// leaves the store unchanged and the dialog open.
		if (!new File(mediaDirectory).isDirectory()) {
			JOptionPane.showMessageDialog(this, "Das Verzeichnis \"" + mediaDirectory + "\" existiert nicht.",
					"Fehler", JOptionPane.ERROR_MESSAGE);
			return;
		}
		Setting setting = KoziolSettingsAccess.getSetting(MEDIA_DIRECTORY);
		setting.setValue(mediaDirectory);
		// saveStore writes the whole shared document that this setting's element belongs to, so
		// other settings changed in memory are saved as well.
		KoziolSettingsAccess.saveStore();
		dispose();
	}
}
