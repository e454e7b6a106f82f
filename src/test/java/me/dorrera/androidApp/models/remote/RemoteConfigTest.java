package me.dorrera.androidApp.models.remote;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void requiredVersionIsTheCodesDefaultWhenNoServerAnswers() throws InterruptedException {
        AtomicBoolean answered = new AtomicBoolean();
        AtomicReference<Long> version = new AtomicReference<>(-1L);

        RemoteConfig.INSTANCE.getFromRemote(RemoteConfigParam.AppRequiredVersion.INSTANCE, value -> {
            version.set(value);
            answered.set(true);
            return Unit.INSTANCE;
        });
        // The fetch fails on Remote Config's own threads; its listener runs on the main looper.
        for (int i = 0; i < 200 && !answered.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(answered.get());
        // No remote value: SplashActivity goes on to MainActivity
        assertNull(version.get());
    }
}
