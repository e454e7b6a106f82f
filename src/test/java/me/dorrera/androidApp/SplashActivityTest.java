package me.dorrera.androidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash screen opens the main screen unless Remote Config requires a version above 218
 * (that branch: SplashActivityUpdateGateTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Remote Config keeps what it activated for the whole process: cleared for the tests after.
     */
    @After
    public void clearRemoteConfig() throws InterruptedException {
        Task<Void> reset = FirebaseRemoteConfig.getInstance().reset();
        idleUntil(reset::isComplete);
    }

    /**
     * The fetch can't reach a server, so no remote value is there and the gate lets the app in.
     */
    @Test
    public void opensMainWhenNoVersionIsRequired() throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("MainActivity not started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Remote Config answers on its own threads and then on the main looper: runs the looper until
     * done, 15 s at most.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
