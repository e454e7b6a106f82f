/*
 * Logs the outcome of applying the config settings: a debug line on success, or a warning with the
 * task's exception on failure.
 */
package me.dorrera.androidApp.models.remote;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class RemoteConfig$onSetConfigSettingsComplete$1<TResult> implements OnCompleteListener<Void> {
    public static final RemoteConfig$onSetConfigSettingsComplete$1 INSTANCE = new RemoteConfig$onSetConfigSettingsComplete$1();

    public final void onComplete(Task<Void> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        if (it.isSuccessful()) {
            Timber.d("setConfigSettingsAsync: ok");
        } else {
            Timber.w(it.getException(), "setConfigSettingsAsync: failed");
        }
    }
}
