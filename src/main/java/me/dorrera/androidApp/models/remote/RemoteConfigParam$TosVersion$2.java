package me.dorrera.androidApp.models.remote;

import n.p.b.Function1;
import n.p.c.Intrinsics;
import n.p.c.Lambda;

import j.e.e.j0.ConfigValue;

public final class RemoteConfigParam$TosVersion$2 extends Lambda implements Function1<ConfigValue, Double> {
    public static final RemoteConfigParam$TosVersion$2 INSTANCE = new RemoteConfigParam$TosVersion$2();

    public RemoteConfigParam$TosVersion$2() {
        super(1);
    }

    public final Double invoke(ConfigValue receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // fromMap uses this conversion. As a double, 2.10 and 2.1 are equal, so those versions
        // cannot be told apart.
        return receiver.asDouble();
    }
}
