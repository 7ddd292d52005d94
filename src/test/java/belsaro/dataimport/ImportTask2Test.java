/*
 * Imports sample files through ImportTask2 on H2 and MySQL, the way the import window drives it.
 * Each case checks the messages the check reports, the row count after import and, on MySQL, that
 * the import gives its connections back. Static helpers keep one injector per database type and
 * clear it on every call, find the samples on the class path and count rows; AutoImportServiceTest
 * reuses sample and count. The remaining tests build importers from the factory to cover the
 * licence-free price importer, fixed-width input and re-importing articles with the same numbers.
 */
package belsaro.dataimport;

import com.google.inject.Injector;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.junit.jupiter.api.Tag;

import belsaro.ApplicationPreferences;
import belsaro.TestDatabase;
import belsaro.dataimport.importer.articlefileimporter.ArticleFileImporter;
import belsaro.dataimport.importer.customerfileimporter.CustomerFileImporter;
import belsaro.dataimport.importer.pricefileimporter.PriceFileImporter;
import belsaro.dataimport.messagepool.MessagePool;
import belsaro.dataimport.messages.ImportMessage;

import static belsaro.SwingTestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Imports each sample file of src/test/resources/import through ImportTask2 the way
 * DataImportWindow drives it: set the file, prepare, read the message pool, then go on with a
 * policy (or with none when the pool is empty). Every sample has two good lines and one line that
 * a constraint reports.
 */
@Tag("mysql")
public class ImportTask2Test
{
    /**
     * Database type of the cached injector; it is null before the first call, so the first call
     * always builds one.
     */
    private static String database;
    private static Injector injector;

    /**
     * One injector per database; the cases come sorted by database so each is built once.
     */
    static Injector injector(String databaseType) throws Exception
    {
        // A rebuild happens only when the type changes. The cases run H2 first and then MySQL, so
        // twelve cases build just two injectors; a later H2 call after the MySQL cases builds a
        // new one.
        if (!databaseType.equals(database))
        {
            injector = TestDatabase.create(databaseType);
            database = databaseType;
        }
        // The database is cleared even when the injector is reused, so every test starts from
        // empty tables.
        TestDatabase.clear(injector);
        return injector;
    }

    public static File sample(String name) throws Exception
    {
        // Resolves the sample from the class path under /import/ and turns its URI into a File.
        return new File(ImportTask2Test.class.getResource("/import/" + name).toURI());
    }

    public static int count(Injector injector, String table) throws Exception
    {
        // The table name is concatenated into the SQL, so callers pass plain table names. Both the
        // connection and the result set are closed by the try.
        try (Connection conn = injector.getInstance(DataSource.class).getConnection();
             ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM " + table))
        {
            // COUNT(*) always yields exactly one row, so a single next() is enough.
            rs.next();
            return rs.getInt(1);
        }
    }

    private static int connections(Injector injector) throws Exception
    {
        // This status query is MySQL syntax, which is why callers use it only for MySQL.
        try (Connection conn = injector.getInstance(DataSource.class).getConnection();
             ResultSet rs = conn.createStatement().executeQuery("SHOW STATUS LIKE 'Threads_connected'"))
        {
            rs.next();
            // SHOW STATUS returns a name column and a value column, so column 2 holds the
            // connection count, including this helper's own connection.
            return rs.getInt(2);
        }
    }

    /**
     * Six cases per database type, all H2 cases before all MySQL cases, so injector() rebuilds
     * only once between them. Each message must match the reporter's text exactly.
     */
    static Stream<Arguments> samples()
    {
        List<Arguments> cases = new ArrayList<>();
        for (String db : new String[]{TestDatabase.H2, TestDatabase.MYSQL})
        {
            cases.add(Arguments.of(db, "artikel.asc", "articles", "Spalte 'Preis1' hat ein ungültiges Format: '12,5x'."));
            cases.add(Arguments.of(db, "preise.asc", "prices", "Preis1 ist leer"));
            cases.add(Arguments.of(db, "kunden.asc", "customers", "Sperrvermerk enthält den ungültigen Wert '7'."));
            cases.add(Arguments.of(db, "opos.asc", "openpositions", "Spalte 'Laufnummer' hat ein ungültiges Format: 'null'. (Pflichtfeld)"));
            cases.add(Arguments.of(db, "umsatz.asc", "volumeofsales", "Spalte 'Jahr' hat ein ungültiges Format: '24'. MUSS 4 stellig sein z.B. 2016"));
            // the discount importer reports nothing and drops the bad line while importing
            cases.add(Arguments.of(db, "rabatte.asc", "ig_rabatte", null));
        }
        return cases.stream();
    }

    @ParameterizedTest(name = "{0} {1}")
    @MethodSource("samples")
    void fileIsCheckedAndItsGoodLinesImported(String db, String fileName, String table, String expectedMessage) throws Exception
    {
        Injector injector = injector(db);
        File file = sample(fileName);
        ImportTask2 task = injector.getInstance(ImportTask2.class);
        // Every sample except the discount file has its own setter; the default branch catches
        // rabatte.asc.
        switch (fileName)
        {
            case "artikel.asc": task.setArticleFile(file); break;
            case "preise.asc": task.setPriceFile(file); break;
            case "kunden.asc": task.setCustomerFile(file); break;
            case "opos.asc": task.setOpenPositionFile(file); break;
            case "umsatz.asc": task.setVolumeOfSalesFile(file); break;
            default: task.setRabattFile(file);
        }
        // The futures carry the listener callbacks back to the test thread; completeExceptionally
        // makes get() throw with the failure as cause.
        CompletableFuture<MessagePool> prepared = new CompletableFuture<>();
        CompletableFuture<Void> performed = new CompletableFuture<>();
        // The listeners are registered before prepareImport, so a callback that arrives quickly is
        // not lost.
        task.addOnImportPreparedListener(new ImportTask2.OnImportPreparedListener()
        {
            @Override
            public void onImportPrepared(MessagePool messagePool)
            {
                prepared.complete(messagePool);
            }

            @Override
            public void onImportPreparationFailed(Throwable throwable)
            {
                prepared.completeExceptionally(throwable);
            }
        });
        task.addOnImportPerformedListener(new ImportTask2.OnImportPerformedListener()
        {
            @Override
            public void onImportSuccessful()
            {
                performed.complete(null);
            }

            @Override
            public void onImportFailed(Throwable cause)
            {
                performed.completeExceptionally(cause);
            }
        });

        // Baseline taken before the import; H2 skips the MySQL-only query and keeps an unused 0.
        int connections = db.equals(TestDatabase.MYSQL) ? connections(injector) : 0;
        task.prepareImport();
        // Waits at most 60 seconds. A failed preparation comes back as an ExecutionException.
        MessagePool pool = prepared.get(60, TimeUnit.SECONDS);
        List<String> messages = new ArrayList<>();
        for (ImportMessage message : pool.getMessages(file))
        {
            messages.add(message.getLinesAsString() + ": " + message.getMessage());
        }
        // The discount case expects no message at all, since its importer drops the bad line while
        // importing.
        assertEquals(expectedMessage == null ? Collections.emptyList() : Collections.singletonList("3: " + expectedMessage), messages);
        // An empty pool passes null for the policy map. Otherwise the file is mapped to a policy
        // that skips malformed lines, so only the two good lines are written.
        task.performImport(pool.getCount() == 0 ? null
                : Collections.singletonMap(file, AbstractImporter.ImportPolicy.SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE));
        performed.get(60, TimeUnit.SECONDS);

        // Two good lines per sample, so exactly two rows in the target table.
        assertEquals(2, count(injector, table));
        // The lambda yields null until the connection count is back at the baseline taken before
        // prepareImport.
        if (db.equals(TestDatabase.MYSQL))
        {
            // the second connection of a MySQL load is closed too
            await(() -> connections(injector) == connections ? true : null);
        }
        if (table.equals("customers"))
        {
            assertEquals(1, count(injector, "users"), "the customer with user name and password gets a user");
        }
    }

    @Test
    void withoutLicenceTheDefaultPriceImporterRuns() throws Exception
    {
        // getClass is compared instead of instanceof, so a licensed subclass would fail this
        // check.
        DataImportModule.ImporterFactory factory = injector(TestDatabase.H2).getInstance(DataImportModule.ImporterFactory.class);
        assertEquals(PriceFileImporter.class, factory.buildPriceFileImporter(sample("preise.asc")).getClass());
    }

    @Test
    void fixedWidthFilesAreImported(@TempDir Path folder) throws Exception
    {
        Injector injector = injector(TestDatabase.H2);
        ApplicationPreferences preferences = injector.getInstance(ApplicationPreferences.class);
        // The finally turns fixed widths off again, so the shared H2 injector goes back to
        // separator-based parsing for other tests.
        preferences.setImportUsingFixedFieldLength(true);
        try
        {
            DataImportModule.ImporterFactory factory = injector.getInstance(DataImportModule.ImporterFactory.class);
            // 23 values padded to the article profile's widths; the last field, "R", fills the
            // 23rd column.
            File articles = Files.writeString(folder.resolve("artikel.asc"),
                    fixedWidthLine(ArticleFileImporter.LINE_PROFILE, "A-9", "", "Tasse", "", "12,50",
                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "R")).toFile();
            File customers = Files.writeString(folder.resolve("kunden.asc"),
                    fixedWidthLine(CustomerFileImporter.LINE_PROFILE, "K-9", "H", "1", "Kurz", "Firma")).toFile();
            // An empty list from load means the check found nothing, so the policy passed to
            // performImport only matters for duplicates.
            for (Importer importer : List.of(factory.buildArticleFileImporter(articles), factory.buildCustomerFileImporter(customers)))
            {
                assertEquals(Collections.emptyList(), importer.load());
                importer.performImport(AbstractImporter.ImportPolicy.SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE);
            }
            assertEquals(1, count(injector, "articles"));
            assertEquals(1, count(injector, "customers"));
        }
        finally
        {
            preferences.setImportUsingFixedFieldLength(false);
        }
    }

    /** The values in fields of the profile's widths, each followed by a separator. */
    private static String fixedWidthLine(int[] profile, String... values)
    {
        // Example: profile {5, 3} with values "A-9" and "H" gives "A-9  ;H  ;" plus a newline.
        // padEnd never shortens, so a longer value overflows its width, and more values than
        // widths throws an index error.
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++)
        {
            line.append(Strings.padEnd(values[i], profile[i], ' ')).append(';');
        }
        return line.append('\n').toString();
    }

    @Test
    void importReplacesArticlesWithTheSameNumber() throws Exception
    {
        Injector injector = injector(TestDatabase.H2);
        File file = sample("artikel.asc");
        // A fresh importer is built for each run, so nothing is carried between the two imports
        // except the database.
        for (int i = 0; i < 2; i++)
        {
            Importer importer = injector.getInstance(DataImportModule.ImporterFactory.class).buildArticleFileImporter(file);
            importer.load();
            importer.performImport(AbstractImporter.ImportPolicy.SKIP_MALFORMED_ELEMENTS_USE_LAST_DUPLICATE);
        }
        // After two imports the counts equal those of one: 2 articles, 3 rows in articles_serien
        // and 2 in articles_stuecklistennummern, not the doubled 6 and 4.
        assertEquals(2, count(injector, "articles"));
        assertEquals(3, count(injector, "articles_serien"));
        assertEquals(2, count(injector, "articles_stuecklistennummern"));
    }
}
