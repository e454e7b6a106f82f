package me.dorrera.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 of a string's UTF-8 bytes, computed with MessageDigest; the native library shared
 * with pbkdf2 is not loaded.
 */
public class sha256 {
    public static byte[] hash(String message) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(message.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * A native method that is implemented by the 'pbkdf2' native library.
     */
    public static native byte[] SHA256FromJNI(String message);
}
