/*
 * Binds the shared not-empty base check to the artikelnummer_raw column of the
 * igpreise_file_importer_data staging table, under the display name Artikelnummer.
 */
package belsaro.dataimport.importer.igpreiseimporter;

import belsaro.dataimport.importer.constraints.AbstractNotEmptyConstraint;
import belsaro.dataimport.messages.ImportMessage;

class ArtikelnummerConstraint extends AbstractNotEmptyConstraint {
	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance(
			"igpriceimport", "artikelnummerconstraint");

	public ArtikelnummerConstraint() {
		// The table and column names must match the staging table that the importer fills.
		super(MESSAGE_SOURCE, "igpreise_file_importer_data",
				"artikelnummer_raw", "Artikelnummer");
	}
}
