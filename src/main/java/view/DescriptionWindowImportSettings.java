/*
 * Help window that shows a fixed, read-only, word-wrapped text with a close button. The
 * package-private constructor builds and shows any title and text, and
 * DescriptionWindowExportSettings reuses it. The window is application-modal and setVisible(true)
 * runs last, so "new" returns only after the user closes it.
 */
package view;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Help window for the Import tab of the settings. It shows itself when it is created and is
 * modal, so it can be used while the modal settings dialog is open.
 */
public class DescriptionWindowImportSettings extends JDialog {

	static final String TEXT =
			"Standard Trennzeichen\n"
			+ "Trennt die Felder einer Zeile in den Importdateien (Standard \";\"). Der Wert wird als "
			+ "regulärer Ausdruck verwendet, z.B. muss ein senkrechter Strich als \"\\|\" eingegeben werden.\n\n"
			+ "Erste Zeile der Importdatei ignorieren\n"
			+ "Die erste Zeile jeder Importdatei wird übersprungen, z.B. wenn sie Spaltenüberschriften enthält.\n\n"
			+ "Import nach festen Feldlängen\n"
			+ "Die Felder werden nicht am Trennzeichen, sondern nach den festen Feldlängen jedes Dateityps "
			+ "getrennt. Das Trennzeichen wird dann nicht verwendet.\n\n"
			+ "Automatischen Datenimport aktivieren\n"
			+ "Das Import-Verzeichnis wird alle 10 Sekunden nach diesen Dateien durchsucht: artikel.asc, "
			+ "umsatz.asc, kunden.asc, preise.asc, opos.asc, rueck.asc, ig_preise.asc und rabatte.asc. "
			+ "Gefundene Dateien werden importiert und danach in den Unterordner \"ok\" bzw. bei Fehlern "
			+ "in den Unterordner \"error\" verschoben (jeweils in einen Ordner mit Zeitstempel, zusammen "
			+ "mit den Meldungen des Imports).\n\n"
			+ "Import Verzeichnis\n"
			+ "Das Verzeichnis, das der automatische Datenimport überwacht (Standard \"./\"). Existiert es "
			+ "beim Start nicht, meldet der Server einen Autoimportfehler.";

	/**
	 * Shows the import help text.
	 */
	public DescriptionWindowImportSettings() {
		this("Hilfe: Import-Einstellungen", TEXT);
	}

	/**
	 * Builds and shows a plain text help window.
	 */
	DescriptionWindowImportSettings(String title, String text) {
		setTitle(title);
		// Application modality makes it usable while another modal dialog is open, blocking input
		// to the other windows until it is closed.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setFont(textArea.getFont().deriveFont(Font.PLAIN));
		// Starts the view at the beginning of the text.
		textArea.setCaretPosition(0);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton closeButton = new JButton("Schliessen");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(closeButton);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		setSize(480, 420);
		// With no owner, null places the window in the middle of the screen.
		setLocationRelativeTo(null);
		// Must stay the last step: for a modal dialog this call blocks until dispose.
		setVisible(true);
	}
}
