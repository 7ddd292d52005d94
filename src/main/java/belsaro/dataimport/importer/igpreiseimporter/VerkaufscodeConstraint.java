/*
 * Binds the shared not-empty check to the verkaufscode_raw column of the
 * igpreise_file_importer_data staging table, under the display name Verkaufscode.
 */
package belsaro.dataimport.importer.igpreiseimporter;

import belsaro.dataimport.importer.constraints.AbstractNotEmptyConstraint;
import belsaro.dataimport.messages.ImportMessage;

class VerkaufscodeConstraint extends AbstractNotEmptyConstraint {
	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance(
			"igpriceimport", "verkaufscodeconstraint");

	public VerkaufscodeConstraint() {
		// The column name must match the staging column that the raw sales code is inserted into.
		super(MESSAGE_SOURCE, "igpreise_file_importer_data",
				"verkaufscode_raw", "Verkaufscode");
	}
}
