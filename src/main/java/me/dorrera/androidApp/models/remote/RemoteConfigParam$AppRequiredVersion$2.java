package me.dorrera.androidApp.models.remote;

import n.p.b.Function1;
import n.p.c.Intrinsics;
import n.p.c.Lambda;

import j.e.e.j0.ConfigValue;

public final class RemoteConfigParam$AppRequiredVersion$2 extends Lambda implements Function1<ConfigValue, Long> {
    public static final RemoteConfigParam$AppRequiredVersion$2 INSTANCE = new RemoteConfigParam$AppRequiredVersion$2();

    public RemoteConfigParam$AppRequiredVersion$2() {
        super(1);
    }

    public final Long invoke(ConfigValue receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // fromMap reads this key through this conversion, not the String converter, so
        // ConfigValue's rules decide the result.
        return receiver.asLong();
    }
}
