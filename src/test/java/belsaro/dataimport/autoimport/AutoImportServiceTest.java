package belsaro.dataimport.autoimport;

import com.google.common.base.Strings;
import com.google.common.io.Files;
import com.google.inject.Injector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Tag;

import belsaro.ApplicationPreferences;
import belsaro.TestDatabase;

import static belsaro.dataimport.ImportTask2Test.count;
import static belsaro.dataimport.ImportTask2Test.sample;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The automatic import as Application starts it: known file names dropped into the import folder
 * are imported and moved to ok/&lt;time&gt;/, a file that cannot be imported to error/&lt;time&gt;/.
 */
@Tag("mysql")
class AutoImportServiceTest
{
    @ParameterizedTest
    @ValueSource(strings = {TestDatabase.H2, TestDatabase.MYSQL})
    void filesInTheImportFolderAreImportedAndMoved(String db, @TempDir Path folder) throws Exception
    {
        Injector injector = TestDatabase.create(db);
        TestDatabase.clear(injector);
        File dir = folder.toFile();
        Files.copy(sample("preise.asc"), new File(dir, "preise.asc"));
        Files.copy(sample("ig_preise.asc"), new File(dir, "IG_PREISE.ASC"));
        injector.getInstance(ApplicationPreferences.class).setImportPath(dir.getPath());

        AutoImportServiceManager manager = injector.getInstance(AutoImportServiceManager.class);
        manager.startService();
        try
        {
            awaitImported(dir);
            // then a file whose check fails: an article number longer than any column takes
            Files.asCharSink(new File(dir, "artikel.asc"), StandardCharsets.ISO_8859_1).write(Strings.repeat("X", 300) + ";;B;;1,00\r\n");
            awaitImported(dir);
        }
        finally
        {
            manager.stopService();
        }

        assertNotNull(moved(new File(dir, "ok"), "preise.asc"));
        assertNotNull(moved(new File(dir, "ok"), "IG_PREISE.ASC"));
        // the messages of preise.asc (its line without Preis 1) stay with it
        File failed = moved(new File(dir, "error"), "artikel.asc");
        assertNotNull(failed);
        File messages = new File(failed, "messages.txt");
        assertFalse(messages.exists() && Files.asCharSource(messages, StandardCharsets.UTF_8).read().contains("preise.asc"));
        assertEquals(2, count(injector, "prices"));
        assertEquals(2, count(injector, "ig_preise"));
        assertEquals(0, count(injector, "articles"));
    }

    private static void awaitImported(File dir) throws InterruptedException
    {
        for (int i = 0; i < 600 && dir.list((d, name) -> name.toLowerCase().endsWith(".asc")).length > 0; i++)
        {
            Thread.sleep(100);
        }
    }

    /** The time-stamped folder in target that holds the file, or null. */
    private static File moved(File target, String name)
    {
        File[] stamps = target.listFiles();
        if (stamps != null)
        {
            for (File stamp : stamps)
            {
                if (new File(stamp, name).isFile())
                {
                    return stamp;
                }
            }
        }
        return null;
    }
}
