/*
 * Checks how RPCopyProtection reports a licence it cannot use. Each case builds a fresh injector
 * from LicensingModule alone and keeps the licence file in a JUnit temporary directory. A path
 * with no file gives LICENSE_NOT_FOUND, a file of plain text gives INVALID_LICENSE, and in both
 * cases no licence object is present.
 */
package belsaro.licensing;

import com.google.inject.Guice;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class RPCopyProtectionTest
{
    @TempDir
    Path dir;

    @Test
    void missingLicenceFileIsNotFound()
    {
        RPCopyProtection protection = Guice.createInjector(new LicensingModule()).getInstance(RPCopyProtection.class);
        // The file is never created, so init is given a path that does not exist.
        protection.init(dir.resolve("licence.lic").toFile());

        assertEquals(RPCopyProtection.LicensingStatus.LICENSE_NOT_FOUND, protection.getLicensingStatus());
        assertFalse(protection.getLicense().isPresent());
    }

    @Test
    void licenceFileThatDoesNotDecodeIsInvalid() throws Exception
    {
        File file = dir.resolve("licence.lic").toFile();
        Files.write(file.toPath(), "keine Lizenz, nur Text".getBytes(StandardCharsets.UTF_8));
        RPCopyProtection protection = Guice.createInjector(new LicensingModule()).getInstance(RPCopyProtection.class);
        protection.init(file);

        assertEquals(RPCopyProtection.LicensingStatus.INVALID_LICENSE, protection.getLicensingStatus());
        assertFalse(protection.getLicense().isPresent());
    }
}
