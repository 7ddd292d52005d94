/*
 * Runs in the background and, every ten seconds, scans a directory for files with known names,
 * queues them by category and imports each one into its matching table. The run loop asks the
 * NewFileWatcher for matching files while holding the instance lock, queues them, then drains the
 * queue one item at a time. Each item gets an importer and a target table chosen by its category;
 * the table is reset before the import. Afterwards the file is moved into a timestamped folder
 * under "ok" or "error", together with any collected messages and, on failure, the stack trace.
 * The queue, watcher and target folders are swapped by setAutoimportDirectory under the same lock,
 * so a change of directory takes effect between polls.
 */
package belsaro.dataimport.autoimport;

import com.google.common.util.concurrent.AbstractExecutionThreadService;
import com.google.inject.Inject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.NoSuchFileException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import belsaro.database.tables.Table;
import belsaro.dataimport.AbstractImporter;
import belsaro.dataimport.DataImportModule;
import belsaro.dataimport.Importer;
import belsaro.dataimport.messagepool.DatabaseMessagePool;
import belsaro.dataimport.messagepool.MessagePool;
import belsaro.dataimport.messagepool.TextFileMessagePoolWriter;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;

public class AutoImportService extends AbstractExecutionThreadService {
    /**
     * Hours use the 1–24 form ("kk"), so midnight appears as 24; each stored import gets its own
     * folder named with this timestamp.
     */
    private static final SimpleDateFormat timestampDateFormat = new SimpleDateFormat("dd-MM-yyyy kk-mm-ss-SS");

    private File autoimportDirectory;
    private File successDirectory, failureDirectory;
    /**
     * Guarded by the instance lock: it is filled in run and read in pollNextItem, and
     * setAutoimportDirectory replaces it.
     */
    private Queue<QueueItem> fileQueue;
    private DataImportModule.ImporterFactory importerFactory;
    private Table tableArticles, tableVolumeOfSales, tableCustomers, tablePrices, tableOpenPositions, tableNotDelivered;
    private Table tableIgPrices, tableIgDiscounts;
    private MessagePool messagePool;
    private TextFileMessagePoolWriter messagePoolWriter;

    private NewFileWatcher newFileWatcher;

    @Inject
    public AutoImportService(DataImportModule.ImporterFactory importerFactory, Table tableArticles, Table tableVolumeOfSales, Table tableCustomers, Table tablePrices, Table tableOpenPositions, Table tableNotDelivered, Table tableIgPrices, Table tableIgDiscounts, DatabaseMessagePool messagePool, TextFileMessagePoolWriter messagePoolWriter, @NotNull File autoimportDirectory) {
        super();
        this.importerFactory = importerFactory;
        this.tableArticles = tableArticles;
        this.tableVolumeOfSales = tableVolumeOfSales;
        this.tableCustomers = tableCustomers;
        this.tablePrices = tablePrices;
        this.tableOpenPositions = tableOpenPositions;
        this.tableNotDelivered = tableNotDelivered;
        this.tableIgPrices = tableIgPrices;
        this.tableIgDiscounts = tableIgDiscounts;
        this.messagePool = messagePool;
        this.messagePoolWriter = messagePoolWriter;
        // The directory field is still null here, so the early return in setAutoimportDirectory is
        // skipped and the queue, watcher and folders are always built.
        setAutoimportDirectory(autoimportDirectory);
    }

    public synchronized void setAutoimportDirectory(@NotNull File autoimportDirectory) {
        // Paths are compared in absolute form, so a relative and an absolute File for the same
        // folder count as equal, and the pending queue survives.
        if (this.autoimportDirectory != null && this.autoimportDirectory.getAbsolutePath().equals(autoimportDirectory.getAbsolutePath())) {
            // nothing has to be done here
            return;
        }
        this.autoimportDirectory = autoimportDirectory;
        // A new directory discards any queued items that have not been taken yet.
        fileQueue = new LinkedList<>();

        //filename to category map.
        // add all new item-categories here. A NewFileWatcher will search for files with the lowercased names in this map, any other matching files will be ignored
        Map<String, QueueItem.Category> filenameCategoryMap = new HashMap<>();
        // Keys are lowercase; NewFileWatcher matches names case-insensitively, so "Artikel.ASC"
        // also maps to ARTICLE_DATA.
        filenameCategoryMap.put("artikel.asc", QueueItem.Category.ARTICLE_DATA);
        filenameCategoryMap.put("umsatz.asc", QueueItem.Category.VOLUMEOFSALES_DATA);
        filenameCategoryMap.put("kunden.asc", QueueItem.Category.CUSTOMER_DATA);
        filenameCategoryMap.put("preise.asc", QueueItem.Category.PRICE_DATA);
        filenameCategoryMap.put("opos.asc", QueueItem.Category.OPENPOS_DATA);
        filenameCategoryMap.put("rueck.asc", QueueItem.Category.RUECK_DATA);
        filenameCategoryMap.put("ig_preise.asc", QueueItem.Category.IG_PRICE_DATA);
        filenameCategoryMap.put("rabatte.asc", QueueItem.Category.IG_DISCOUNT_DATA);

        newFileWatcher = new NewFileWatcher(autoimportDirectory, filenameCategoryMap);
        successDirectory = new File(autoimportDirectory, "ok");
        failureDirectory = new File(autoimportDirectory, "error");
    }

    @Override
    protected void run() throws Exception {
        while (isRunning()) {
            synchronized (this) {
                Map<File, QueueItem.Category> newFiles = newFileWatcher.pollWatcher();
                for (File f : newFiles.keySet()) {
                    QueueItem.Category category = newFiles.get(f);
                    addFileToQueue(category, f);
                }
            }
            // The whole queue is drained before the next poll. Each import moves its file out of
            // the directory, so the next poll does not return it again. Only taking an item holds
            // the lock, so a change of directory does not wait for the imports.
            QueueItem nextItem;
            while ((nextItem = pollNextItem()) != null) {
                importNextFile(nextItem);
            }
            // An interrupt while sleeping throws out of run, which ends the loop and leaves the
            // service in Guava's failed state.
            Thread.sleep(10000);
        }
    }

    private synchronized QueueItem pollNextItem() {
        return fileQueue.poll();
    }

    /**
     * Example: a file "kunden.asc" has category CUSTOMER_DATA, so it gets the customer importer
     * and tableCustomers.
     */
    private void importNextFile(QueueItem nextItem) throws NoSuchFileException {
        Importer importer = createImporter(nextItem);
        Table relatedTable = getRelatedTable(nextItem);

        // Importer and table are both looked up before this check; a null importer means the item
        // is dropped without being moved, so it stays in the directory.
        if (importer == null) {
            // an unknown QueueItem.Category has been passed, ignore it.
            return;
        }
        try {
            // The pool is cleared first so that the messages written out afterwards belong only to
            // this file.
            messagePool.clearPool();
            List<ImportMessage> messages = importer.load();
            messagePool.addMessages(nextItem.getFile(), messages);
            // The table is emptied only after load has succeeded, so a file that fails to load
            // leaves the table unchanged; a failure during performImport, however, leaves it
            // reset.
            relatedTable.reset();
            importer.performImport(AbstractImporter.ImportPolicy.SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE);
            onImportSuccessful(nextItem, messagePool);
        } catch (Throwable cause) {
            cause.printStackTrace(System.out);
            onImportFailed(nextItem, messagePool, cause);
        }
    }

    @Nullable
    private Importer createImporter(QueueItem nextItem) {
        Importer importer = null;
        File file = nextItem.getFile();
        // There is no default branch; a category not listed here leaves importer null.
        switch (nextItem.getCategory()) {
            case ARTICLE_DATA:
                importer = importerFactory.buildArticleFileImporter(file);
                break;
            case VOLUMEOFSALES_DATA:
                importer = importerFactory.buildVolumeOfSalesFileImporter(file);
                break;
            case CUSTOMER_DATA:
                importer = importerFactory.buildCustomerFileImporter(file);
                break;
            case PRICE_DATA:
                importer = importerFactory.buildPriceFileImporter(file);
                break;
            case OPENPOS_DATA:
                importer = importerFactory.buildOpenPositionFileImporter(file);
                break;
            case RUECK_DATA:
                importer = importerFactory.buildNotDeliveredFileImporter(file);
                break;
            case IG_PRICE_DATA:
                importer = importerFactory.buildIgPreiseFileImporter(file);
                break;
            case IG_DISCOUNT_DATA:
                importer = importerFactory.buildIgRabatteFileImporter(file);
                break;
        }
        return importer;
    }

    @Nullable
    private Table getRelatedTable(@NotNull QueueItem item) {
        switch (item.getCategory()) {
            case ARTICLE_DATA:
                return tableArticles;
            case VOLUMEOFSALES_DATA:
                return tableVolumeOfSales;
            case CUSTOMER_DATA:
                return tableCustomers;
            case PRICE_DATA:
                return tablePrices;
            case OPENPOS_DATA:
                return tableOpenPositions;
            case RUECK_DATA:
                return tableNotDelivered;
            case IG_PRICE_DATA:
                return tableIgPrices;
            case IG_DISCOUNT_DATA:
                return tableIgDiscounts;
            // Categories not listed here return null, as the method's annotation allows.
            default:
                return null;
        }
    }

    private void onImportSuccessful(@NotNull QueueItem importedItem, @NotNull MessagePool messagePool) {
        postprocessImport(importedItem, messagePool, successDirectory);
    }

    private void onImportFailed(@NotNull QueueItem item, @NotNull MessagePool messagePool, @NotNull Throwable cause) {
        File storageDir = postprocessImport(item, messagePool, failureDirectory);

        // The file is opened in append mode, so repeated failures that land in the same folder add
        // traces one after another.
        try (Writer w = new FileWriter(new File(storageDir, "cause.trace"), true)) {
            PrintWriter printWriter = new PrintWriter(new BufferedWriter(w));
            cause.printStackTrace(printWriter);
            // Closing the try-with-resources closes only the inner writer, so the buffered text
            // must be flushed here or it is lost.
            printWriter.flush();
        } catch (IOException ignored) {
            // can't do anything about the error here besides ignoring it.
            // The failed import will still be moved into the failureDirectory.
            // Just the cause.trace file won't be created
        }
    }

    private File postprocessImport(@NotNull QueueItem importedItem, @NotNull MessagePool messagePool, @NotNull File targetDirectory) {
        // Each import gets its own folder named by the current time, so the file keeps its
        // original name inside it.
        String timestamp = timestampDateFormat.format(new Date());
        File storageDirectory = new File(targetDirectory, timestamp);
        File dest = new File(storageDirectory, importedItem.getFile().getName());
        // The result of mkdirs is not checked; if the folder can't be created, moveFile fails and
        // that error is swallowed below.
        storageDirectory.mkdirs();

        try {
            // Moving the file is what removes it from the watched directory; the next poll would
            // pick it up again if the move failed.
            FileUtils.moveFile(importedItem.getFile(), dest);
            // messages.txt is written only when the pool holds at least one message, so a clean
            // import stores just the file.
            if (messagePool.getCount() > 0) {
                messagePoolWriter.setOutputFile(new File(storageDirectory, "messages.txt"));
                messagePoolWriter.write(messagePool);
            }
        } catch (IOException | OperationFailedException e) {
            // can't do anything here about the errors
        }

        // The folder is returned even if the move or the write failed, so onImportFailed still
        // writes cause.trace there.
        return storageDirectory;
    }

    /**
     * Called only from run inside its synchronized block, which is what keeps the queue access
     * under the instance lock.
     */
    private void addFileToQueue(@NotNull QueueItem.Category category, @NotNull File file) {
        fileQueue.add(new QueueItem(category, file));
    }
}
