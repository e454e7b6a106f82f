/*
 * Adapts a map-level callback into a typed one by letting the parameter pull its own value out of
 * the config snapshot.
 */
package me.dorrera.androidApp.models.remote;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RemoteConfig$getFromRemote$1 extends Lambda<Unit> implements Function1<Map<String, ? extends FirebaseRemoteConfigValue>, Unit> {
    public final Function1 callback;

    public final RemoteConfigParam param;

    public RemoteConfig$getFromRemote$1(Function1 callback, RemoteConfigParam param) {
        super(1);
        this.callback = callback;
        this.param = param;
    }

    public final Unit invoke(Map<String, ? extends FirebaseRemoteConfigValue> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The map can hold null values for keys whose source is not remote.
        callback.invoke(param.fromMap(it));
        return Unit.INSTANCE;
    }
}
