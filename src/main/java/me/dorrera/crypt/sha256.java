package me.dorrera.crypt;

/**
 * SHA-256 through the native library shared with pbkdf2.
 */
public class sha256 {
    // Loads the native 'pbkdf2' library.
    static {
        // Loading the same library again in the same class loader is a no-op.
        System.loadLibrary("pbkdf2");
    }

    public static byte[] hash(String message) {
        return SHA256FromJNI(message);
    }
    /**
     * A native method that is implemented by the 'pbkdf2' native library.
     */
    public static native byte[] SHA256FromJNI(String message);
}
