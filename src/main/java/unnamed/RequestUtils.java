package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of identifiers, so only hashes of them are stored.
 */
public final class RequestUtils {
    public static String hashValue(String value) {
        return digest("SHA-256", value);
    }

    public static String md5Hash(String value) {
        return digest("MD5", value);
    }

    private static String digest(String algorithm, String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
