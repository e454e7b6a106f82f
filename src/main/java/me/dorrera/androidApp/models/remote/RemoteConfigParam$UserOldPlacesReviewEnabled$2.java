package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public final class RemoteConfigParam$UserOldPlacesReviewEnabled$2 extends Lambda<Boolean> implements Function1<FirebaseRemoteConfigValue, Boolean> {
    public static final RemoteConfigParam$UserOldPlacesReviewEnabled$2 INSTANCE = new RemoteConfigParam$UserOldPlacesReviewEnabled$2();

    public RemoteConfigParam$UserOldPlacesReviewEnabled$2() {
        super(1);
    }

    public final Boolean invoke(FirebaseRemoteConfigValue receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // fromMap uses this conversion rather than parseBoolean, so FirebaseRemoteConfigValue decides which
        // spellings count as true, and they may differ.
        return receiver.asBoolean();
    }
}
