package belsaro.dataimport.importer.igrabatteimporter;

import belsaro.dataimport.importer.constraints.AbstractNotEmptyConstraint;
import belsaro.dataimport.messages.ImportMessage;

/**
 * Rejects rows whose verkaufscode_raw column in the temporary import table is empty. Messages name
 * the column "Verkaufscode".
 */
public class VerkaufscodeConstraint extends AbstractNotEmptyConstraint {
  
  /**
   * the message source for import messages
   */
  private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("igprabattimport", "verkaufscodeconstraint");

  /**
   * creates a new ig rabatte verkaufscode constraint instance
   */
  public VerkaufscodeConstraint()  {
    super(MESSAGE_SOURCE, "igrabatte_file_importer_data", "verkaufscode_raw", "Verkaufscode");
  }

  
}
