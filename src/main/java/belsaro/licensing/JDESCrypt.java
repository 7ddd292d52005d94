package belsaro.licensing;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES-Entschlüsselung der Lizenzdatei.
 */
public class JDESCrypt {

    /**
     * Entschlüsselt den gesamten Inhalt des Streams mit DES; die Passphrase ist der Schlüssel.
     *
     * @param in   verschlüsselte Daten
     * @param pass Passphrase, mindestens 8 Zeichen
     * @return die entschlüsselten Bytes
     * @throws IOException         wenn der Stream nicht gelesen oder die Daten nicht entschlüsselt werden können
     * @throws InvalidKeyException wenn die Passphrase kein gültiger DES-Schlüssel ist
     */
    public static byte[] decode(InputStream in, String pass) throws IOException, InvalidKeyException {
        byte[] data = ByteStreams.toByteArray(in);
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(pass.getBytes(StandardCharsets.US_ASCII))));
            return cipher.doFinal(data);
        } catch (InvalidKeyException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
