package belsaro.dataimport.importer.igrabatteimporter;

import belsaro.dataimport.importer.constraints.AbstractNotEmptyConstraint;
import belsaro.dataimport.messages.ImportMessage;

/**
 * Rejects rows of the temporary import table whose code_raw column is empty. Messages name the
 * column "Code".
 */
public class CodeConstraint  extends AbstractNotEmptyConstraint {

  /**
   * the message source for import messages
   */
  private static final ImportMessage.Source MESSAGE_SOURCE = ImportMessage.Source.getInstance("igprabattimport", "codeconstraint");

  /**
   * creates a new ig rabatte code constraint instance
   */
  public CodeConstraint() {
    super(MESSAGE_SOURCE, "igrabatte_file_importer_data", "code_raw", "Code");
  }

}
