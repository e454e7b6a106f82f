package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public final class RemoteConfigParam$AppRequiredVersion$2 extends Lambda<Long> implements Function1<FirebaseRemoteConfigValue, Long> {
    public static final RemoteConfigParam$AppRequiredVersion$2 INSTANCE = new RemoteConfigParam$AppRequiredVersion$2();

    public RemoteConfigParam$AppRequiredVersion$2() {
        super(1);
    }

    public final Long invoke(FirebaseRemoteConfigValue receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // fromMap reads this key through this conversion, not the String converter, so
        // FirebaseRemoteConfigValue's rules decide the result.
        return receiver.asLong();
    }
}
