/*
 * Restricts the verkaufsart_raw column of the igpreise_file_importer_data staging table to the
 * listed values through the shared enum check, under the display name Verkaufsart.
 */
package belsaro.dataimport.importer.igpreiseimporter;

import belsaro.dataimport.importer.constraints.AbstractEnumConstraint;
import belsaro.dataimport.messages.ImportMessage;

class VerkaufsartConstraint extends AbstractEnumConstraint {
	private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance(
			"igpreiseimport", "verkaufsartconstraint");

	public VerkaufsartConstraint() {
		// Only "Debitor" and "Debitorenpreisgruppe" are accepted. The false flag is passed to
		// AbstractEnumConstraint.
		super(MESSAGE_SOURCE, "igpreise_file_importer_data",
				"verkaufsart_raw", "Verkaufsart", new String[] { "Debitor",
						"Debitorenpreisgruppe" }, false);
	}
}
