/*
 * Implements the crypto library's native-loader interface by trying to load the "conceal" native
 * library at most once. The outcome and any UnsatisfiedLinkError are kept in fields, so later
 * ensureCryptoLoaded calls repeat the same result without trying the load again. Both methods are
 * synchronized on the instance, which guards the plain flag fields.
 */
package me.dorrera.androidApp.util;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.util.NativeCryptoLibrary;

/**
 * Loads the native "conceal" library once and remembers the outcome.
 */
public final class ConcealLibraryLoader implements NativeCryptoLibrary  {

    private synchronized boolean loadNativeLibrary() {
        if (!notYetLoaded) {
            return loaded;
        }
        try {
            java.lang.System.loadLibrary("conceal");
            loaded = true;
        } catch (java.lang.UnsatisfiedLinkError err) {
            loadError = err;
            loaded = false;
        }
        notYetLoaded = false;
        return loaded;
    }


    private boolean notYetLoaded = true;
    private boolean loaded = false;
    private volatile UnsatisfiedLinkError loadError = null;

    @Override
    public final synchronized void ensureCryptoLoaded() throws CryptoInitializationException {
            if (!loadNativeLibrary()) {
            // The stored link error from the failed load becomes the cause of the thrown
            // exception.
            throw new CryptoInitializationException(loadError);
        }
    }

}
