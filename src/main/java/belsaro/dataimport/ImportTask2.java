package belsaro.dataimport;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.NoSuchFileException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import belsaro.dataimport.messagepool.MessagePool;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;
import belsaro.licensing.RPCopyProtection;

/**
 * This class represents an asynchronous, background task, that imports the data of the files needed by the RP-expert
 * software.
 * <p>
 * The files to import are set using the set...File methods. After that the method prepareImport() can be called to
 * load the data; the messages generated while loading are passed to the prepared listeners. The data is actually
 * imported by calling performImport, after which the performed listeners are informed of success or failure.
 * </p>
 */
public final class ImportTask2
{
  private MessagePool messagePool;

  private RPCopyProtection rpCopyProtection;

  private DataImportModule.ImporterFactory importerFactory;

  private Importer priceFileImporter;
  private Importer articleFileImporter;
  private Importer customerFileImporter;
  private Importer openPositionFileImporter;
  private Importer notDeliveredFileImporter;
  private Importer rabattFileImporter;
  private Importer volumeofsalesFileImporter;

  private File priceFileToImport;
  private File articleFileToImport;
  private File customerFileToImport;
  private File openPositionFileToImport;
  private File notDeliveredFileToImport;
  private File rabattFileToImport;
  private File volumeofsalesFileToImport;

  private List<OnImportPreparedListener> importPreparedListeners;
  private List<OnImportPerformedListener> importPerformedListeners;

  private ListeningExecutorService executorService;


  /**
   * Used for every file that has no entry in the map passed to performImport.
   */
  private AbstractImporter.ImportPolicy defaultPolicy = AbstractImporter.ImportPolicy.SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE;

  /**
   * Constructs a new ImportTask
   */
  @Inject
  public ImportTask2(RPCopyProtection rpCopyProtection, DataImportModule.ImporterFactory importerFactory, MessagePool messagePool)
  {
    this.rpCopyProtection = rpCopyProtection;
    this.importerFactory = importerFactory;
    this.messagePool = messagePool;

    priceFileToImport = null;
    articleFileToImport = null;
    volumeofsalesFileToImport = null;
    customerFileToImport = null;
    openPositionFileToImport = null;
    notDeliveredFileToImport = null;
    // Copy-on-write lists let listeners be added from any thread while the worker notifies a
    // snapshot of them.
    importPreparedListeners = new CopyOnWriteArrayList<>();
    importPerformedListeners = new CopyOnWriteArrayList<>();

    priceFileImporter = null;
    articleFileImporter = null;
    volumeofsalesFileImporter = null;
    customerFileImporter = null;
    openPositionFileImporter = null;
    notDeliveredFileImporter = null;
    rabattFileImporter = null;

    // A single worker thread runs preparation and import jobs strictly in submission order, so
    // performImport called right after prepareImport waits until the preparation has finished.
    // Listener callbacks run on this worker thread, or on the calling thread if the job has
    // already completed.
    // The worker thread ends after a minute without jobs and is started again for the next job.
    ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    worker.allowCoreThreadTimeOut(true);
    executorService = MoreExecutors.listeningDecorator(worker);
  }

  /**
   * Sets or replaces the given file that has to be imported
   *
   * @param file the file to import
   * @return self for call chaining
   * @throws NullPointerException
   * @throws java.io.FileNotFoundException if file does not exists or is not a regular file
   */
  public ImportTask2 setPriceFile(File file) throws FileNotFoundException
  {
    // isValidFile also rejects null, so the null check below only picks the exception: null gives
    // NullPointerException, and a missing path or a directory gives FileNotFoundException.
    if (isValidFile(file))
    {
      priceFileToImport = file;
    }
    else if (file == null)
    {
      throw new NullPointerException("file can't be null");
    }
    else
    {
      throw new FileNotFoundException();
    }

    return this;
  }

  /**
   * Sets or replaces the given file that has to be imported
   *
   * @param file the file to import
   * @return self for call chaining
   * @throws NullPointerException
   * @throws java.io.FileNotFoundException if file does not exists or is not a regular file
   */
  public ImportTask2 setArticleFile(File file) throws FileNotFoundException
  {
    if (isValidFile(file))
    {
      articleFileToImport = file;
    }
    else if (file == null)
    {
      throw new NullPointerException("file can't be null");
    }
    else
    {
      throw new FileNotFoundException();
    }

    return this;
  }

  /**
   * Sets or replaces the given file to import
   *
   * @param file file to import
   * @return self for call chaining
   * @throws NullPointerException
   * @throws java.io.FileNotFoundException if file does not exists or is not a regular file
   */
  public ImportTask2 setVolumeOfSalesFile(File file) throws FileNotFoundException
  {
    if (isValidFile(file))
    {
      volumeofsalesFileToImport = file;
    }
    else if (file == null)
    {
      throw new NullPointerException("file can't be null");
    }
    else
    {
      throw new FileNotFoundException();
    }

    return this;
  }

  /**
   * Sets or replaces the given file to import
   *
   * @param file file to import
   * @return self for call chaining
   * @throws NullPointerException
   * @throws java.io.FileNotFoundException if file does not exists or is not a regular file
   */
  public ImportTask2 setCustomerFile(File file) throws FileNotFoundException
  {
    if (isValidFile(file))
    {
      customerFileToImport = file;
    }
    else if (file == null)
    {
      throw new NullPointerException("file can't be null");
    }
    else
    {
      throw new FileNotFoundException();
    }

    return this;
  }

  /**
   * Sets or replaces the given file to import
   *
   * @param file the file that hold the open position articles
   * @return self for call chaining
   * @throws FileNotFoundException if file does not exists or is not a regular file
   */
  public ImportTask2 setOpenPositionFile(@NotNull File file) throws FileNotFoundException
  {
    // Unlike the price, article, volume of sales and customer setters, a null file here ends as
    // FileNotFoundException, because isValidFile treats it as invalid.
    if (isValidFile(file))
    {
      openPositionFileToImport = file;
    }
    else
    {
      throw new FileNotFoundException();
    }

    return this;
  }

  /**
   * Sets or replaces the given file to import
   *
   * @param file the file that represents the not delivered elements
   * @return self for call chaining
   * @throws FileNotFoundException if file does not exists or is not a regular file
   */
  public ImportTask2 setNotDeliveredFile(@NotNull File file) throws FileNotFoundException
  {
    if (isValidFile(file))
    {
      notDeliveredFileToImport = file;
    }
    else
    {
      throw new FileNotFoundException();
    }

    return this;
  }

  /**
   * Sets or replaces the given file to import
   *
   * @param file the file that holds the rabatt data
   * @return self for call chaining
   * @throws FileNotFoundException if file does not exists or is not a regular file
   */
  public ImportTask2 setRabattFile(@NotNull File file) throws FileNotFoundException
  {
    if (isValidFile(file))
    {
      rabattFileToImport = file;
    }
    else
    {
      throw new FileNotFoundException();
    }

    return this;
  }

  private static boolean isValidFile(File file)
  {
    // Checked only when a file is set; preparation does not repeat the check before loading.
    return file != null && file.exists() && file.isFile();
  }

  /**
   * Sets the default policy for when no policy is specified for a particular file
   *
   * @param defaultPolicy the policy
   * @return self for call chaining
   * @throws NullPointerException if default policy is null
   */
  public ImportTask2 setDefaultPolicy(AbstractImporter.ImportPolicy defaultPolicy)
  {
    // Rejecting null here keeps getPolicy from ever returning null.
    if (defaultPolicy == null) throw new NullPointerException();
    this.defaultPolicy = defaultPolicy;
    return this;
  }

  /**
   * Prepares the import of the files by loading and validating them
   */
  public void prepareImport()
  {
    ListenableFuture<Void> future = executorService.submit(new Callable<Void>()
    {
      @Override
      public Void call() throws Exception
      {
        prepareImportSync();
        return null;
      }
    });
    // Success hands listeners the filled message pool; any exception thrown while loading reaches
    // onImportPreparationFailed instead.
    Futures.addCallback(future, new FutureCallback<Void>()
    {
      @Override
      public void onSuccess(Void ignored)
      {
        notifyOnImportPreparedListenersOfSuccess(messagePool);
      }

      @Override
      public void onFailure(Throwable throwable)
      {
        notifyOnImportPreparedListenersOfFailure(throwable);
      }
    });

  }


  void prepareImportSync() throws NoSuchFileException, OperationFailedException
  {
    // Clearing first keeps messages from an earlier preparation out of this one.
    messagePool.clearPool();
    // Files load in this fixed order and the first exception stops the rest, leaving the messages
    // of the files already loaded in the pool. A file that was never set is passed as null with an
    // empty message list.
    messagePool.addMessages(priceFileToImport, preparePriceFileImport(priceFileToImport));
    messagePool.addMessages(articleFileToImport, prepareArticleFileImport(articleFileToImport));
    messagePool.addMessages(volumeofsalesFileToImport, prepareVolumeOfSalesFileImport(volumeofsalesFileToImport));
    messagePool.addMessages(customerFileToImport, prepareCustomerFileImport(customerFileToImport));
    messagePool.addMessages(openPositionFileToImport, prepareOpenPositionFileImport(openPositionFileToImport));
    messagePool.addMessages(notDeliveredFileToImport, prepareNotDeliveredFileImport(notDeliveredFileToImport));
    messagePool.addMessages(rabattFileToImport, prepareRabattFileImport(rabattFileToImport));
  }

  private List<ImportMessage> prepareRabattFileImport(File rabattFileToImport) throws OperationFailedException, NoSuchFileException
  {
    if (performImportForFile(rabattFileToImport))
    {
      rabattFileImporter = importerFactory.buildIgRabatteFileImporter(rabattFileToImport);
      return rabattFileImporter.load();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<ImportMessage> prepareNotDeliveredFileImport(File file) throws OperationFailedException, NoSuchFileException
  {
    if (performImportForFile(file))
    {
      notDeliveredFileImporter = importerFactory.buildNotDeliveredFileImporter(file);
      return notDeliveredFileImporter.load();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<ImportMessage> prepareOpenPositionFileImport(File file) throws OperationFailedException, NoSuchFileException
  {
    if (performImportForFile(file))
    {
      openPositionFileImporter = importerFactory.buildOpenPositionFileImporter(file);
      return openPositionFileImporter.load();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<ImportMessage> prepareCustomerFileImport(File file) throws NoSuchFileException, OperationFailedException
  {
    if (performImportForFile(file))
    {
      customerFileImporter = importerFactory.buildCustomerFileImporter(file);
      return customerFileImporter.load();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<ImportMessage> preparePriceFileImport(File file) throws NoSuchFileException, OperationFailedException
  {
    if (performImportForFile(file))
    {
      priceFileImporter = importerFactory.buildPriceFileImporter(file);
      return priceFileImporter.load();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<ImportMessage> prepareArticleFileImport(File file) throws NoSuchFileException, OperationFailedException
  {
    if (performImportForFile(file))
    {
      articleFileImporter = importerFactory.buildArticleFileImporter(file);
      return articleFileImporter.load();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  private List<ImportMessage> prepareVolumeOfSalesFileImport(File file) throws NoSuchFileException, OperationFailedException
  {
    if (performImportForFile(file))
    {
      volumeofsalesFileImporter = importerFactory.buildVolumeOfSalesFileImporter(file);
      return volumeofsalesFileImporter.load();
    }
    else
    {
      return Collections.emptyList();
    }
  }

  /**
   * A file counts as selected only when its setter was called; existence was checked in the
   * setter, not here.
   */
  private static boolean performImportForFile(File file)
  {
    return file != null;
  }

  /**
   * Performs the import of the files asynchronously
   *
   * @param policies the import policy per file; files without an entry use the default policy
   */
  public void performImport(final Map<File, AbstractImporter.ImportPolicy> policies)
  {
    ListenableFuture<Void> future = executorService.submit(new Callable<Void>()
    {
      @Override
      public Void call() throws Exception
      {
        performImportSync(policies);
        return null;
      }
    });

    Futures.addCallback(future, new FutureCallback<Void>()
    {
      @Override
      public void onSuccess(Void ignored)
      {
        notifyOnImportPerformedListenersOfSuccess();
        cleanup();
      }

      @Override
      public void onFailure(Throwable cause)
      {
        notifyOnImportPerformedListenersOfFailure(cause);
        cleanup();
      }

      // Runs after the listeners on both outcomes, so the pool is still readable during the
      // callbacks and empty afterwards.
      private void cleanup()
      {
        try
        {
          messagePool.clearPool();
        }
        catch (OperationFailedException e)
        {
          // clearing the pool after an import is best effort
        }
      }
    });
  }

  /**
   * Only importers built by prepareImportSync run, so without a prior preparation nothing is
   * imported and listeners still get success. Files import in the preparation order, and a failure
   * skips the remaining files after earlier ones have already been imported.
   */
  void performImportSync(Map<File, AbstractImporter.ImportPolicy> policies) throws OperationFailedException
  {
    if (priceFileImporter != null) priceFileImporter.performImport(getPolicy(priceFileToImport, policies));
    if (articleFileImporter != null) articleFileImporter.performImport(getPolicy(articleFileToImport, policies));
    if (volumeofsalesFileImporter != null)
      volumeofsalesFileImporter.performImport(getPolicy(volumeofsalesFileToImport, policies));
    if (customerFileImporter != null) customerFileImporter.performImport(getPolicy(customerFileToImport, policies));
    if (openPositionFileImporter != null)
      openPositionFileImporter.performImport(getPolicy(openPositionFileToImport, policies));
    if (notDeliveredFileImporter != null)
      notDeliveredFileImporter.performImport(getPolicy(notDeliveredFileToImport, policies));
    if (rabattFileImporter != null) rabattFileImporter.performImport(getPolicy(rabattFileToImport, policies));
  }

  private AbstractImporter.ImportPolicy getPolicy(File file, Map<File, AbstractImporter.ImportPolicy> policies)
  {
    // A null or empty map, or a file without an entry, falls back to defaultPolicy. Lookup uses
    // File equality, which compares path names: a key of new File("a.csv") does not match the same
    // file set through its absolute path.
    if (policies == null || policies.size() == 0) return defaultPolicy;
    AbstractImporter.ImportPolicy result = policies.get(file);
    return result != null ? result : defaultPolicy;
  }

  private void notifyOnImportPreparedListenersOfSuccess(MessagePool messagePool)
  {
    for (OnImportPreparedListener l : importPreparedListeners)
    {
      l.onImportPrepared(messagePool);
    }
  }

  private void notifyOnImportPreparedListenersOfFailure(Throwable cause)
  {
    for (OnImportPreparedListener l : importPreparedListeners)
    {
      l.onImportPreparationFailed(cause);
    }
  }

  /**
   * Adds a listener that gets notified about success or failure of the import preparation
   *
   * @param listener the listener
   * @return self for call chaining
   */
  public ImportTask2 addOnImportPreparedListener(OnImportPreparedListener listener)
  {
    // Null listeners are silently ignored; a listener added twice is notified twice.
    if (listener != null)
    {
      importPreparedListeners.add(listener);
    }
    return this;
  }


  private void notifyOnImportPerformedListenersOfSuccess()
  {
    for (OnImportPerformedListener l : importPerformedListeners)
    {
      l.onImportSuccessful();
    }
  }

  private void notifyOnImportPerformedListenersOfFailure(Throwable cause)
  {
    for (OnImportPerformedListener l : importPerformedListeners)
    {
      l.onImportFailed(cause);
    }
  }

  /**
   * Adds an listener that gets notified about success or failure of an performed import
   *
   * @param listener the listener
   * @return self for call chaining
   */
  public ImportTask2 addOnImportPerformedListener(OnImportPerformedListener listener)
  {
    if (listener != null)
    {
      importPerformedListeners.add(listener);
    }
    return this;
  }

  public interface OnImportPerformedListener
  {
    void onImportSuccessful();

    void onImportFailed(Throwable cause);

  }

  public interface OnImportPreparedListener
  {
    void onImportPrepared(MessagePool messagePool);

    void onImportPreparationFailed(Throwable throwable);
  }

}
