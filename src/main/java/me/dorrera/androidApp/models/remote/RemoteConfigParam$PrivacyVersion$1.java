package me.dorrera.androidApp.models.remote;

import l.c.z.Doubles;

import n.p.b.Function1;
import n.p.c.Intrinsics;
import n.p.c.Lambda;

public final class RemoteConfigParam$PrivacyVersion$1 extends Lambda implements Function1<String, Double> {
    public static final RemoteConfigParam$PrivacyVersion$1 INSTANCE = new RemoteConfigParam$PrivacyVersion$1();

    public RemoteConfigParam$PrivacyVersion$1() {
        super(1);
    }

    public final Double invoke(String receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // Held as a double, so 2.10 and 2.1 are the same value, and a version with two dots has no
        // double form.
        return Doubles.parseDouble(receiver);
    }
}
