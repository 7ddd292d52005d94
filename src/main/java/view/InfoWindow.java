/*
 * Builds and shows a small dialog with the program version, the build timestamp and a German
 * licence line, all read from singletons of the program's injector. The constructor lays out the
 * labels and an OK button, sizes and centres the dialog and makes it visible, so a caller only has
 * to create it. describeLicence turns the copy protection's status into the licence text.
 */
package view;

import com.google.common.base.Optional;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import belsaro.ApplicationProperties;
import belsaro.Main;
import belsaro.licensing.License;
import belsaro.licensing.RPCopyProtection;

/**
 * Shows the program version, the build time and the state of the licence. It shows itself when
 * it is created.
 */
public class InfoWindow extends JDialog {

	public InfoWindow(MainWindow parent) {
		super(parent, "Info");
		// Closing by the title bar releases the dialog the same way the OK button does, so each
		// new InfoWindow leaves none behind.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		ApplicationProperties applicationProperties = Main.getInjector().getInstance(ApplicationProperties.class);
		RPCopyProtection rpCopyProtection = Main.getInjector().getInstance(RPCopyProtection.class);

		// Zero rows means any number of rows in a single column, with 4 pixels between them, so
		// each label gets a row of its own.
		JPanel infoPanel = new JPanel(new GridLayout(0, 1, 0, 4));
		infoPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
		infoPanel.add(new JLabel("Version: " + applicationProperties.getVersion()));
		infoPanel.add(new JLabel("Erstellt am: " + applicationProperties.getBuildTimestamp()));
		infoPanel.add(new JLabel("Lizenz: " + describeLicence(rpCopyProtection)));
		getContentPane().add(infoPanel, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(okButton);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// pack must come first because setLocationRelativeTo centres the dialog by its packed
		// size, and only then is the finished dialog made visible.
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * The licence texts are the ones the main window uses for the same states.
	 */
	private static String describeLicence(RPCopyProtection rpCopyProtection) {
		// The three listed statuses have fixed texts and return at once; any other status goes on
		// to the licence lookup below.
		switch (rpCopyProtection.getLicensingStatus()) {
			case LICENSE_NOT_FOUND:
				return "Keine Lizenzdatei gefunden.";
			case INVALID_LICENSE:
				return "Die verwendete Lizenzdatei ist ungültig";
			case NOT_INITIALIZED:
				return "nicht geladen";
			default:
				break;
		}
		Optional<License> license = rpCopyProtection.getLicense();
		// The end date is written as day, month and four-digit year and appears in both texts; an
		// expired licence gets abgelaufen in front of it.
		String validUntil = new SimpleDateFormat("dd.MM.yyyy").format(license.get().getValidUntil());
		if (!license.get().isValidNow()) {
			return "abgelaufen (gültig bis " + validUntil + ")";
		}
		return "gültig bis " + validUntil;
	}
}
