package belsaro.dataimport;

import java.util.List;

import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;

/**
 * ImportTask2 calls load() while preparing, and performImport() later with the policy chosen per
 * file, only on importers it built that way.
 */
public interface Importer
{

  /**
   * Stages reported to progress listeners.
   */
  enum ImportStage
  {
    LOADING,
    VALIDATING,
    IMPORTING
  }

  interface OnImportProgressListener
  {
    void onImportProgress(ImportStage importStage, String process, int current, int total, float percentage);
  }

  /**
   * Loads the data from the specified file
   *
   * @return the messages generated while loading
   * @throws OperationFailedException
   */
  List<ImportMessage> load() throws OperationFailedException;

  /**
   * Returns the messages generated when loading the data
   *
   * @return the messages found when loading the file
   */
  List<ImportMessage> getMessages();

  /**
   * Imports the loaded data into the database
   *
   * @param policy the policy to apply
   * @throws OperationFailedException
   */
  void performImport(AbstractImporter.ImportPolicy policy) throws OperationFailedException;

  void cleanup();

  void addOnImportProgressListener(OnImportProgressListener listener);
}
