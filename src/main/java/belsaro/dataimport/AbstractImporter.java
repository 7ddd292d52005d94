package belsaro.dataimport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import belsaro.database.sql.SQLProvider;
import belsaro.dataimport.messages.ImportMessage;
import belsaro.exceptions.OperationFailedException;

/**
 * load() runs onLoad then onValidate. performImport runs onImport then onCleanup and refuses to
 * start before load().
 */
public abstract class AbstractImporter implements Importer {

    /**
     * Ob {@link Importer#load()} bereits aufgerufen wurde.
     * Standardwert: false
     */
    private boolean loadCalled = false;

    /**
     * Liste von ImportMessages, die beim aktuellsten Aufruf von load erzeugt wurden
     */
    private List<ImportMessage> messages;

    /**
     * Copy-on-write lets a listener be added while notifyProgressListeners iterates, without
     * ConcurrentModificationException.
     */
    private List<OnImportProgressListener> listeners
            = new CopyOnWriteArrayList<>();

    private ImportValidationConstraint[] constraints;

    /**
     * Verschiedene Importpolicies, die ein Importer nutzen kann
     */
    public static enum ImportPolicy {
        SKIP_MALFORMED_ELEMENTS_NO_DUPLICATES,
        SKIP_MALFORMED_ELEMENTS_USE_FIRST_DUPLICATE,
        SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE;
    }

    protected AbstractImporter() {
    }

    @Override
    public final List<ImportMessage> load() throws OperationFailedException {
        // Cleared before onLoad and set only after onValidate, so a failed load keeps performImport locked.
        loadCalled = false;
        // load the input data from the source
        this.onLoad();

        // check the loaded data against the given constraints
        this.messages = this.onValidate();

        // sort messages by their natural ordering
        Collections.sort(messages);

        loadCalled = true;

        // onValidate must return a non-null, mutable list because it is sorted in place.
        // getMessages() hands out that list itself, not this read-only view.
        return Collections.unmodifiableList(messages);
    }

    @Override
    public List<ImportMessage> getMessages() {
        return messages;
    }

    @Override
    public final void performImport(ImportPolicy policy) throws OperationFailedException {
        if (!loadCalled) {
            throw new LoadNotCalledException();
        }

        // onCleanup is skipped when onImport throws; cleanup() remains callable for that case.
        this.onImport(policy);

        this.onCleanup();
    }

    /**
     * <p>Diese Methode implementiert den Ladevorgang der
     * Daten.</p>
     * <p/>
     * <p>In einigen Import-Szenerien kann dieser Schritt
     * mit {@link #onValidate()} zusammengefasst werden,
     * z.B. wenn ein Importer unabhängig gar nicht auf Daten
     * zugreifen kann, da diese beispielsweise streamartig
     * verarbeitet werden müssen.</p>
     *
     * @throws OperationFailedException
     */
    protected abstract void onLoad() throws OperationFailedException;

    /**
     * Diese Methode führt die Validitäts-Prüfung der importierten
     * Daten durch.
     *
     * @return Liste der ImportMessages
     * @throws belsaro.exceptions.OperationFailedException
     *
     */
    protected abstract List<ImportMessage> onValidate() throws OperationFailedException;

    /**
     * Diese Methode führt den eigentlich Datenimport durch.
     *
     * @param policy Importpolicy, die den Umgang mit falschen Daten bestimmt
     * @throws OperationFailedException
     */
    protected abstract void onImport(ImportPolicy policy)
            throws OperationFailedException;

    protected void removeMalformedRows(Connection conn,
                                       SQLProvider sqlProvider,
                                       ImportPolicy importPolicy)
            throws SQLException {

        int totalAffectedRows = 0;
        boolean hasUnknownAmountOfAffectedRows = false;

        // Each constraint deletes its own violating rows on the same connection, in array order. A
        // null count means the constraint cannot tell how many rows it removed.
        for (ImportValidationConstraint constraint : this.constraints) {
            Integer affectedRows
                    = constraint.deleteRowsViolatingThisConstraint(
                    conn, sqlProvider, importPolicy);

            if (affectedRows == null) {
                hasUnknownAmountOfAffectedRows = true;
            } else {
                totalAffectedRows += affectedRows;
            }
        }
    }

    /**
     * Diese Methode räumt u.a.
     * die Staging-Datenbank-Tabelle auf bzw. schließt erbte
     * Ressourcen wie Datenbankverbindungen.
     */
    protected abstract void onCleanup();

    /**
     * Setzt die Constraints des Importers.
     *
     * @param constraints
     */
    public void setConstraints(ImportValidationConstraint[] constraints) {
        this.constraints = constraints;
    }

    public ImportValidationConstraint[] getConstraints() {
        return constraints;
    }

    /**
     * Gibt die Anzahl der Zeilen einer Datei zurück.
     *
     * @param file Datei
     * @return Anzahl der Zeilen
     * @throws IOException
     */
    protected int countLinesInFile(File file) throws IOException {
        // Counts '\n' bytes, so a last line without a newline is not counted. "a\nb" gives 1 and
        // "a\nb\n" gives 2. A non-empty file with no newline at all gives 1, and an empty file
        // gives 0.
        try (InputStream is = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[1024];
            int count = 0;
            int readChars = 0;
            boolean empty = true;
            while ((readChars = is.read(buffer)) != -1) {
                empty = false;
                for (int i = 0; i < readChars; i++) {
                    if (buffer[i] == '\n') {
                        ++count;
                    }
                }
            }
            return (count == 0 && !empty) ? 1 : count;
        }
    }

    @Override
    public final void cleanup() {
        onCleanup();
    }

    protected void notifyProgressListeners(ImportStage stage, String message) {
        this.notifyProgressListeners(stage, message, -1, -1);
    }

    protected void notifyProgressListeners(ImportStage stage, String message, int
            entryProgress, int totalEntries) {
        // 25 of 200 entries gives 12.5. The two-argument overload passes -1 and -1, which gives
        // 100.
        float rpProgress = (float) entryProgress / totalEntries * 100.0f;

        for (OnImportProgressListener listener : listeners) {
            listener.onImportProgress(stage, message, entryProgress, totalEntries,
                    rpProgress);
        }
    }

    @Override
    public void addOnImportProgressListener(OnImportProgressListener listener) {
        // Null listeners are ignored, so the loop never calls into null.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static class LoadNotCalledException extends RuntimeException {
        public LoadNotCalledException() {
            super("load() was not called before validate()");
        }
    }
}
