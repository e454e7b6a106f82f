package me.dorrera.androidApp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.lib.core.dialogs.UpdateRequiredDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The splash screen opens the main screen unless Remote Config requires a version above 218.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityUpdateGateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Remote Config keeps what it activated for the whole process: cleared for the tests after.
     */
    @After
    public void clearRemoteConfig() throws InterruptedException {
        Task<Void> reset = FirebaseRemoteConfig.getInstance().reset();
        idleUntil(reset::isComplete);
    }

    /**
     * A required version above 218, as activated from an earlier fetch, blocks on the dialog.
     */
    @Test
    public void showsUpdateDialogAbove218() throws Exception {
        FirebaseRemoteConfig.getInstance();
        ConfigCacheClient activated = ConfigCacheClient.getInstance(Executors.newSingleThreadExecutor(),
                ConfigStorageClient.getInstance(context, "frc_" + FirebaseApp.getInstance().getOptions().getApplicationId() + "_firebase_activate.json"));
        Task<ConfigContainer> put = activated.put(ConfigContainer.newBuilder()
                .replaceConfigsWith(Collections.singletonMap("app_required_version", "219")).build());
        idleUntil(put::isComplete);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        idleUntil(() -> splash.getSupportFragmentManager().findFragmentByTag(UpdateRequiredDialog.TAG) != null);
        assertNotNull("UpdateRequiredDialog not shown", splash.getSupportFragmentManager().findFragmentByTag(UpdateRequiredDialog.TAG));
        assertNull(shadowOf(splash).getNextStartedActivity());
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
