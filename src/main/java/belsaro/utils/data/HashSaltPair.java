package belsaro.utils.data;

/**
 * A password hash with the salt it was made with, both Base64 encoded.
 */
public class HashSaltPair {

    private final String hash;
    private final String salt;

    public HashSaltPair(String hash, String salt) {
        this.hash = hash;
        this.salt = salt;
    }

    public String getHash() {
        return hash;
    }

    public String getSalt() {
        return salt;
    }
}
