package me.dorrera.androidApp.models.remote;

import j.e.e.j0.k_2;

import n.p.b.l_2;
import n.p.c.i_2;
import n.p.c.j_2;

public final class RemoteConfig$settings$1 extends j_2 implements l_2<k_2.b, n.l_2> {
    public static final RemoteConfig$settings$1 INSTANCE = new RemoteConfig$settings$1();

    public RemoteConfig$settings$1() {
        super(1);
    }

    public Object invoke(Object o) {
        invoke((k_2.b) o);
        return n.l_2.a;
    }

    /**
     * Passes 1 to the settings builder. This runs once, from RemoteConfig's static initializer.
     */
    public final void invoke(k_2.b builder) {
        i_2.e(builder, "$receiver");
        builder.a(1L);
    }
}
