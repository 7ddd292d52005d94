/*
 * Applies the AbstractNumberConstraint check to the zeilenrabatt_raw column of
 * igrabatte_file_importer_data under the label Zeilenrabatt; IgRabatteImporter registers it with
 * its Code and Verkaufscode constraints.
 */
package belsaro.dataimport.importer.igrabatteimporter;

import belsaro.dataimport.importer.constraints.AbstractNumberConstraint;
import belsaro.dataimport.messages.ImportMessage;

public class ZeilenrabattConstraint extends AbstractNumberConstraint {
  
  /**
   * the message source for import messages
   */
  private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("igprabattimport", "zeilenrabattconstraint");
  
  public ZeilenrabattConstraint() {
    super(MESSAGE_SOURCE, "igrabatte_file_importer_data", "zeilenrabatt_raw", "Zeilenrabatt", true);
  }

  
}
