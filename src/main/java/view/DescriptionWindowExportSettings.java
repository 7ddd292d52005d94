/*
 * Help window for the export settings. It reuses the text window built by
 * DescriptionWindowImportSettings and passes its own title and text. Creating it shows the window
 * at once.
 */
package view;

/**
 * Help window for the Export tab of the settings. It shows itself when it is created.
 */
public class DescriptionWindowExportSettings extends DescriptionWindowImportSettings {

	/**
	 * This static field hides the superclass field of the same name; the constructor passes it
	 * explicitly, so each window gets its own text.
	 */
	static final String TEXT =
			"Export Datei\n"
			+ "Die empfangenen Aufträge werden in diese Datei geschrieben (Standard "
			+ "\"./EXPORT/RPEXPORT.asc\"). Während des Schreibens liegt daneben eine Datei \".lock\"; "
			+ "nach dem Schreiben wird eine Prüfsumme in der Datei \".sha1\" abgelegt und die \".lock\"-Datei "
			+ "entfernt. Positionen von Aufträgen der Belegart 100 (Inventur) werden stattdessen in die "
			+ "Datei \"./EXPORT/inventur.csv\" geschrieben.\n\n"
			+ "Export-Art\n"
			+ "\"Alle Aufträge in einer Datei\": alle Aufträge werden an die Export Datei angehängt.\n"
			+ "\"Für jeden Auftrag eine einzelne Datei\": jeder Auftrag wird in eine eigene Datei "
			+ "\"Auftrag_<Belegnummer>.asc\" im Ordner EXPORT geschrieben.\n\n"
			+ "Nach welcher Regel sollen die Daten exportiert werden?\n"
			+ "\"Direkt nach dem Empfang\": ein Auftrag wird exportiert, sobald er vom Gerät empfangen wurde.\n"
			+ "\"Nach festen Zeitabständen (Intervallen)\": noch nicht exportierte Aufträge werden in festen "
			+ "Abständen exportiert. Diese Option ist hier nicht wählbar.\n\n"
			+ "Nach festen Feldlängen exportieren\n"
			+ "Die Felder werden mit festen Längen statt mit Trennzeichen geschrieben.\n\n"
			+ "Nächste Auftragsnummer\n"
			+ "Die Nummer, mit der der nächste Auftrag fortgesetzt wird. Eine Nummer aus dem Bereich der "
			+ "bereits verwendeten Auftragsnummern wird verworfen.\n\n"
			+ "AB an Zentrale / Zusätzliches BCC\n"
			+ "Ist \"Belege nach dem Empfang per Email versenden\" eingeschaltet, erhält die Adresse "
			+ "\"AB an Zentrale\" die Auftragsbestätigung ebenso wie der Kunde und der Mitarbeiter; "
			+ "\"Zusätzliches BCC\" erhält jede dieser Mails als Blindkopie.";

	/**
	 * Like the superclass, the constructor returns only after the modal window is closed.
	 */
	public DescriptionWindowExportSettings() {
		super("Hilfe: Export-Einstellungen", TEXT);
	}
}
