/*
 * Restricts the zeilenrabattZulassen_raw column of the igpreise_file_importer_data staging table
 * to "Ja" or "Nein" through the shared enum check.
 */
package belsaro.dataimport.importer.igpreiseimporter;

import belsaro.dataimport.importer.constraints.AbstractEnumConstraint;
import belsaro.dataimport.messages.ImportMessage;

class ZeilenrabattConstraint extends AbstractEnumConstraint {
	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance(
			"igpreiseimport", "zeilenrabattconstraint");

	public ZeilenrabattConstraint() {
		// The true flag is passed to AbstractEnumConstraint, unlike the false flag that
		// VerkaufsartConstraint passes.
		super(MESSAGE_SOURCE, "igpreise_file_importer_data",
				"zeilenrabattZulassen_raw", "Zeilenrabatt zulassen",
				new String[] { "Ja", "Nein" }, true);
	}
}
