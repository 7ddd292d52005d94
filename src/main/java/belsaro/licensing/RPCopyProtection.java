package belsaro.licensing;

import com.google.common.base.Optional;
import com.google.gson.JsonSyntaxException;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;

import org.apache.commons.codec.binary.Base64;

/**
 * RPCopyProtection ist für die Kopier- und Nutzungsschutz Prüfung zuständig.
 * RPCopyProtection ist dafür zuständig Lizenz Datei einzulesen, diese auf ihre Validität zu überprüfen und
 * einen Statuscode zurückzuliefern.
 */
public class RPCopyProtection {

    public static final String PASSPHRASE = "0M2RP5TR";

    private ITimestampProvider timestampProvider;

    public enum LicensingStatus {
        INVALID_LICENSE, // wird gesetzt wenn Lizenzdatei nicht den Richtigen Algorithmus aufweist und nicht parsable ist, außerdem bei IOErrors und Invaliden Keys
        LICENSE_NOT_FOUND, // wird gesetzt falls Lizenz nicht gefunden wird
        NOT_INITIALIZED, // wird standardmäßig gesetzt
        INITIALIZED // wird gesetzt wenn Lizenz bearbeitet werden konnte
    }

    private LicensingStatus status = LicensingStatus.NOT_INITIALIZED;

    private License license;

    @Inject
    public RPCopyProtection(ITimestampProvider timestampProvider) {
        this.timestampProvider = timestampProvider;
        setLicensingStatus(LicensingStatus.NOT_INITIALIZED);
    }

    public void init(File licenseFile) {
        loadLicense(licenseFile);
    }

    private void loadLicense(File licenseFile) {
        // Check if the file exists and is a simple file and setLicensingStatus to LICENSE_NOT_FOUND
        // if it does not exist.
        if (licenseFile == null ||
                !(licenseFile.exists() && !licenseFile.isDirectory())) {
            setLicensingStatus(LicensingStatus.LICENSE_NOT_FOUND);
        } else {
            try {
                String licenseJson = decodeFile(licenseFile, PASSPHRASE);
                this.license = License.fromJson(this.timestampProvider, licenseJson);
                setLicensingStatus(LicensingStatus.INITIALIZED);
            } catch (JsonSyntaxException e) {
                setLicensingStatus(LicensingStatus.INVALID_LICENSE);
            } catch (IOException e) {
                setLicensingStatus(LicensingStatus.INVALID_LICENSE);
            } catch (InvalidKeyException e) {
                setLicensingStatus(LicensingStatus.INVALID_LICENSE);
            }
        }
    }

    private void setLicensingStatus(LicensingStatus status) {
        if (status == null) {
            throw new NullPointerException("LicenseStatus can't be set to null");
        } else {
            this.status = status;
        }
    }

    /**
     * Liefert den aktuellen Lizenzstatus zurück.
     * @return Enumwert LicensingStatus
     */
    public LicensingStatus getLicensingStatus() {
        return this.status;
    }

    /**
     * Prüfen ob hochgefahren wurde
     */
    private boolean isLicensingStatusInitialized() {
        return getLicensingStatus() == LicensingStatus.INITIALIZED;
    }

    /**
     * Holt die Lizenz
     */
    public Optional<License> getLicense() {
        if (isLicensingStatusInitialized()) {
            return Optional.of(this.license);
        } else {
            return Optional.absent();
        }
    }

    /**
     * Dekodiert die Lizenzdatei mit Hilfe der vorgegebenen Passphrase.
     * @param sourceFile Die Lizenzdatei
     * @param pass Die Passphrase
     * @return Liest und Dekodiert den Inhalt einer Datei
     * @throws IOException
     * @throws InvalidKeyException
     */
    public static String decodeFile(File sourceFile, String pass) throws IOException, InvalidKeyException {

        DataInputStream in = new DataInputStream(new FileInputStream(sourceFile.getAbsolutePath()));

        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line;
        StringBuilder contentBuilder = new StringBuilder(2048);
        while ((line = br.readLine()) != null) {
            contentBuilder.append(line).append("\n");
        }
        in.close();

        byte[] decode = Base64.decodeBase64(contentBuilder.toString());

        InputStream is = new ByteArrayInputStream(decode);
        return new String(JDESCrypt.decode(is, pass));
    }

    public boolean licenseAcceptsAllDevices() {
        Optional<License> license = this.getLicense();
        return license.isPresent() && license.get().acceptsAllDevices();
    }
}
