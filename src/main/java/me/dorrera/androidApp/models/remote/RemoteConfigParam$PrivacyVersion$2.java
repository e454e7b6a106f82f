/*
 * Converts a fetched FirebaseRemoteConfigValue into a Double for the privacy_version parameter.
 * fromMap calls it for a key that is present.
 */
package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public final class RemoteConfigParam$PrivacyVersion$2 extends Lambda<Double> implements Function1<FirebaseRemoteConfigValue, Double> {
    public static final RemoteConfigParam$PrivacyVersion$2 INSTANCE = new RemoteConfigParam$PrivacyVersion$2();

    public RemoteConfigParam$PrivacyVersion$2() {
        super(1);
    }

    public final Double invoke(FirebaseRemoteConfigValue receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // FirebaseRemoteConfigValue decides how the stored text is read, so results and failures
        // here may differ from the parseDouble text converter for the same text.
        return receiver.asDouble();
    }
}
