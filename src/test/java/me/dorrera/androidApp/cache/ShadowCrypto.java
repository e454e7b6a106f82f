package me.dorrera.androidApp.cache;

import com.facebook.crypto.Entity;

import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Conceal's cipher runs in its native library, which cannot load on the JVM: under this shadow (set
 * for every run in robolectric.properties) the caches' streams pass through unencrypted.
 */
@Implements(className = "com.facebook.crypto.Crypto", isInAndroidSdk = false)
public class ShadowCrypto {

    @Implementation
    protected OutputStream getCipherOutputStream(OutputStream stream, Entity entity) {
        return stream;
    }

    @Implementation
    protected InputStream getCipherInputStream(InputStream stream, Entity entity) {
        return stream;
    }
}
