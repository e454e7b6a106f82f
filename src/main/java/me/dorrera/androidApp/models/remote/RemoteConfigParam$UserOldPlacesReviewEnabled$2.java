package me.dorrera.androidApp.models.remote;

import n.p.b.Function1;
import n.p.c.Intrinsics;
import n.p.c.Lambda;

import j.e.e.j0.ConfigValue;

public final class RemoteConfigParam$UserOldPlacesReviewEnabled$2 extends Lambda implements Function1<ConfigValue, Boolean> {
    public static final RemoteConfigParam$UserOldPlacesReviewEnabled$2 INSTANCE = new RemoteConfigParam$UserOldPlacesReviewEnabled$2();

    public RemoteConfigParam$UserOldPlacesReviewEnabled$2() {
        super(1);
    }

    public final Boolean invoke(ConfigValue receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // fromMap uses this conversion rather than parseBoolean, so ConfigValue decides which
        // spellings count as true, and they may differ.
        return receiver.asBoolean();
    }
}
