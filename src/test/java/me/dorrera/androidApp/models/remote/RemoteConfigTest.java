package me.dorrera.androidApp.models.remote;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void requiredVersionIsTheCodesDefaultWhenNoServerAnswers() throws InterruptedException {
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                .setApplicationId("1:0:android:0").setProjectId("local").setApiKey("AIzaSyLocalPlaceholderKey00000000000000").build());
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
