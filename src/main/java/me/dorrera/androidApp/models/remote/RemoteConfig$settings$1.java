package me.dorrera.androidApp.models.remote;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RemoteConfig$settings$1 extends Lambda<Unit> implements Function1<FirebaseRemoteConfigSettings.Builder, Unit> {
    public static final RemoteConfig$settings$1 INSTANCE = new RemoteConfig$settings$1();

    public RemoteConfig$settings$1() {
        super(1);
    }

    /**
     * Sets a fetch timeout of one second, so a fetch that cannot reach the server gives up quickly.
     * This runs once, from RemoteConfig's static initializer.
     */
    public final Unit invoke(FirebaseRemoteConfigSettings.Builder builder) {
        Intrinsics.checkNotNullParameter(builder, "$receiver");
        builder.setFetchTimeoutInSeconds(1L);
        return Unit.INSTANCE;
    }
}
