package belsaro.utils;

import org.apache.commons.codec.binary.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import belsaro.utils.data.HashSaltPair;

/**
 * Salted SHA-256 password hashes.
 */
public class HashUtils {

    private static final int SALT_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Hashes the password with a new random salt.
     */
    public static HashSaltPair hashPassword(String plaintext) {
        byte[] salt = new byte[SALT_LENGTH];
        RANDOM.nextBytes(salt);
        String saltString = Base64.encodeBase64String(salt);
        return new HashSaltPair(hashPassword(plaintext, saltString), saltString);
    }

    /**
     * Hashes the password with the given Base64 salt, so a stored hash can be checked again.
     */
    public static String hashPassword(String plaintext, String salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(Base64.decodeBase64(salt));
            return Base64.encodeBase64String(digest.digest(plaintext.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
