/*
 * Converts a fetched FirebaseRemoteConfigValue into a Double for the tos_version parameter.
 * fromMap invokes it when the key exists.
 */
package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public final class RemoteConfigParam$TosVersion$2 extends Lambda<Double> implements Function1<FirebaseRemoteConfigValue, Double> {
    public static final RemoteConfigParam$TosVersion$2 INSTANCE = new RemoteConfigParam$TosVersion$2();

    public RemoteConfigParam$TosVersion$2() {
        super(1);
    }

    public final Double invoke(FirebaseRemoteConfigValue receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // Conversion follows FirebaseRemoteConfigValue's own rules, which may differ from the
        // parseDouble text converter on the same text.
        return receiver.asDouble();
    }
}
