package me.dorrera.androidApp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.lib.core.dialogs.UpdateRequiredDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import me.dorrera.androidApp.models.remote.RemoteConfig;
import me.dorrera.androidApp.models.remote.RemoteConfigParam;

/**
 * Launch screen that fetches the remotely required app version and then either opens MainActivity
 * or blocks on the update dialog.
 */
public final class SplashActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final class VersionGate extends Lambda<Unit> implements Function1<Long, Unit> {
            @Override
            public Unit invoke(Long version) {
                // A required version above 218 means this build is outdated
                if (version != null && version > 218) {
                    DialogFragment dialog = new UpdateRequiredDialog();
                    FragmentManager manager = SplashActivity.this.getSupportFragmentManager();
                    dialog.show(manager, UpdateRequiredDialog.TAG);
                } else {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // Finishing removes the splash from the back stack, so Back from MainActivity
                    // does not return here.
                    SplashActivity.this.finish();
                }
                return Unit.INSTANCE;
            }

            public VersionGate() {
                super(1);
            }
        }
        // Navigation happens only inside this callback. A null or at-most-218 value continues to
        // MainActivity. A higher value leaves this activity open under the dialog.
        RemoteConfig.INSTANCE.getFromRemote(RemoteConfigParam.AppRequiredVersion.INSTANCE, new VersionGate());
    }
}
