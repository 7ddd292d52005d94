/*
 * Empties tables of the local database: either a given collection, or every table from the
 * injected table set except excluded classes. runSync does the work on the caller's thread and
 * throws any SQLException. runAsync runs it on a one-off worker thread and reports the outcome to
 * the registered listeners instead. Add listeners before calling runAsync, because the result can
 * arrive at any time after submission.
 */
package belsaro.database;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import belsaro.database.tables.Table;
import belsaro.database.tables.TableProperties;

/**
 * Die Klasse löscht die Daten aus den Tabellen der lokalen Datenbank, entweder aus den übergebenen Tabellen oder aus allen
 * Tabellen außer den ausgeklammerten.
 */
public class ClearDatabaseTask
{
    /**
     * Set only by the injected constructor; read in runSync when no explicit table collection was
     * given.
     */
    private DatabaseModule.TableSetProvider tableSetProvider         = null;
    private Set<Class<? extends Table>> excludedTables = null;
    /**
     * When non-null, runSync resets exactly these tables and ignores the exclusion set.
     */
    private Collection<Table>               tablesToClear            = null;

    /**
     * Copy-on-write, so listeners can be added while the worker thread iterates over them.
     */
    private List<OnClearDatabaseTaskFinishedListener> listeners;


    public ClearDatabaseTask(Collection<Table> tablesToClear)
    {
        this.tablesToClear = tablesToClear;

        listeners = new CopyOnWriteArrayList<>();
    }


    /**
     * Diesen Konstruktor verwenden, um alle Tabellen außer den ausgeklammerten zu löschen, siehe
     * addExcludedTable(Class table)
     *
     * @param tableSetProvider   TableSetProvider from DatabaseModule
     */
    @Inject
    public ClearDatabaseTask(DatabaseModule.TableSetProvider tableSetProvider)
    {
        this.tableSetProvider = tableSetProvider;

        excludedTables = new HashSet<>();

        // The properties table holds the database schema version, so it is not cleared by default
        excludedTables.add(TableProperties.class);

        listeners = new CopyOnWriteArrayList<>();
    }


    /**
     * Bestimmte Tabelle vom Löschen ausklammern
     *
     * @param table  die nicht zu löschende Tabelle
     */
    public ClearDatabaseTask addExcludedTable(Class<? extends Table> table)
    {
        excludedTables.add(table);
        return this; // for chaining
    }


//----------------------------------------
// Tasky Stuff


    public void runAsync()
    {
        // Creates a fresh single-thread executor per call. Calling shutdown right after submit
        // lets the queued task finish and then lets the thread end, so no pool outlives the task.
        ListeningExecutorService executorService = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        ListenableFuture<Void> future = executorService.submit(
                new Callable<Void>()
                {
                    @Override
                    public Void call() throws Exception
                    {
                        runSync();
                        return null;
                    }
                }
        );
        executorService.shutdown();
        // With this two-argument overload, the callback runs on whichever thread completes the
        // future, or on the caller if it is already done, so listeners cannot assume a particular
        // thread.
        Futures.addCallback(future, new FutureCallback<Object>()
        {

            @Override
            public void onSuccess(Object o)
            {
                notifyListenersOfSuccess();
            }


            @Override
            public void onFailure(Throwable cause)
            {
                // Any exception from runSync, such as an SQLException from a table reset, arrives
                // here as the cause.
                notifyListenersOfFailure(cause);
            }
        });
    }


    public void runSync() throws SQLException
    {
        // A null collection means the injected constructor was used.
        if ( tablesToClear == null )
        {
            // Löscht alle Daten aus den Tabellen - außer die ausgeklammerten

            DatabaseModule.TableSet tableSet = tableSetProvider.get();
            for (Table table : tableSet)
            {

                boolean isExcluded = false;

                for (Class<? extends Table> excludedTable : excludedTables)
                {
                    // isInstance matches subclasses too: with TableProperties excluded, a table
                    // whose class extends it is also skipped.
                    isExcluded = excludedTable.isInstance(table);
                    if ( isExcluded )
                    {
                        break;
                    }
                }

                if ( !isExcluded )
                {
                    // A reset failure propagates at once and leaves the later tables in the set
                    // untouched.
                    table.reset();
                }
            }
        }
        else
        {

            for (Table table : tablesToClear)
            {
                table.reset();
            }

        }
    }


    public void addOnClearDatabaseTaskFinishedListener(OnClearDatabaseTaskFinishedListener listener)
    {
        if ( listener != null )
        {
            // Null listeners are ignored, so the notify loops never meet one.
            listeners.add(listener);
        }
    }


    private void notifyListenersOfSuccess()
    {
        for (OnClearDatabaseTaskFinishedListener l : listeners)
            l.onDatabaseCleared();
    }


    private void notifyListenersOfFailure(Throwable cause)
    {
        for (OnClearDatabaseTaskFinishedListener l : listeners)
            l.onDatabaseClearingFailed(cause);
    }


// -------------------- OnClearDatabaseTaskFinishedListener --------------------

    public interface OnClearDatabaseTaskFinishedListener
    {
        void onDatabaseCleared();

        void onDatabaseClearingFailed(Throwable cause);
    }
}
