package me.dorrera.crypt;

/**
 * Key derivation done entirely in the native library.
 */
public class pbkdf2 {
    // Loads the native 'pbkdf2' library.
    static {
        // Runs once on first use of the class. If the library is missing, class initialization
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("pbkdf2");
    }

    public static byte [] deriveKey( byte[] salt, String password){
        // Despite its name, the native method returns the derived key bytes.
        return stringFromJNI( salt, password);
    }
    /**
     * A native method that is implemented by the 'pbkdf2' native library.
     */
    public static native byte [] stringFromJNI(byte[] salt, String password);
}
