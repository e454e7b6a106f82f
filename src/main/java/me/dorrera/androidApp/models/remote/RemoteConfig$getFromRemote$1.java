package me.dorrera.androidApp.models.remote;

import java.util.Map;

import n.p.b.l_2;
import n.p.c.i_2;
import n.p.c.j_2;

/**
 * Narrows the all-values callback to one parameter, which reads its value from the map, including
 * null entries.
 */
public final class RemoteConfig$getFromRemote$1 extends j_2 implements l_2<Map<String, ? extends j.e.e.j0.l_2>, n.l_2> {
    public final l_2 $callback;

    public final RemoteConfigParam $param;

    public RemoteConfig$getFromRemote$1(l_2 callback, RemoteConfigParam param) {
        super(1);
        this.$callback = callback;
        this.$param = param;
    }

    public Object invoke(Object o) {
        invoke((Map) o);
        return n.l_2.a;
    }

    public final void invoke(Map<String, ? extends j.e.e.j0.l_2> it) {
        i_2.e(it, "it");
        // The callback receives whatever fromMap returns for this map.
        $callback.invoke($param.fromMap(it));
    }
}
