/*
 * Binds the shared number check to the preis_raw column of the igpreise_file_importer_data staging
 * table, under the display name Preis.
 */
package belsaro.dataimport.importer.igpreiseimporter;

import belsaro.dataimport.importer.constraints.AbstractNumberConstraint;
import belsaro.dataimport.messages.ImportMessage;

class PreisConstraint extends AbstractNumberConstraint {

	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source
			.getInstance("igpreisimport", "preisconstraint");

	public PreisConstraint() {
		// The trailing flag is passed unchanged to AbstractNumberConstraint.
		super(MESSAGE_SOURCE, "igpreise_file_importer_data", "preis_raw",
				"Preis", true);
	}

}
