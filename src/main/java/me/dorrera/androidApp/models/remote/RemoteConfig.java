/*
 * Wraps the Firebase Remote Config singleton. The static block builds settings with a one-second
 * fetch timeout and applies them asynchronously, logging the outcome, then keeps the instance.
 * Each value request flows through getAllFromRemote into fetchAndActivate. When that completes, a
 * listener filters the values down to remote ones and hands them to the caller. getFromRemote adds
 * one more step in which the parameter converts the map into a typed value.
 */
package me.dorrera.androidApp.models.remote;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RemoteConfig {

    /**
     * Package-private so the completion listener in this package can read it directly.
     */
    static final FirebaseRemoteConfig instance;

    private static final OnCompleteListener<Void> onSetConfigSettingsComplete;

    private static final FirebaseRemoteConfigSettings settings;

    public static final RemoteConfig INSTANCE;

    public final void getAllFromRemote(Function1<? super Map<String, ? extends FirebaseRemoteConfigValue>, Unit> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Every call starts a new fetch and activation, and the callback runs later when that task
        // completes.
        instance.fetchAndActivate().addOnCompleteListener(new RemoteConfig$getAllFromRemote$1<>(callback));
    }

    public final <T> void getFromRemote(RemoteConfigParam<T> param, Function1<? super T, Unit> callback) {
        Intrinsics.checkNotNullParameter(param, "param");
        Intrinsics.checkNotNullParameter(callback, "callback");
        getAllFromRemote(new RemoteConfig$getFromRemote$1(callback, param));
    }

    private RemoteConfig() {
    }

    /**
     * Returns the static instance; the argument is not used.
     */
    public static final FirebaseRemoteConfig access$getInstance$p(RemoteConfig config) {
        return instance;
    }

    static {
        INSTANCE = new RemoteConfig();

        onSetConfigSettingsComplete = RemoteConfig$onSetConfigSettingsComplete$1.INSTANCE;

        Function1<FirebaseRemoteConfigSettings.Builder, Unit> init = RemoteConfig$settings$1.INSTANCE;
        Intrinsics.checkNotNullParameter(init, "init");
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // The init function sets the fetch timeout on the builder before it is built.
        init.invoke(builder);
        FirebaseRemoteConfigSettings build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "builder.build()");
        settings = build;

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        Intrinsics.checkNotNullExpressionValue(remoteConfig, "FirebaseRemoteConfig.getInstance()");
        // Applying the settings is not awaited, so the instance is stored and usable before the
        // result is logged.
        remoteConfig.setConfigSettingsAsync(settings).addOnCompleteListener(onSetConfigSettingsComplete);
        instance = remoteConfig;
    }
}
