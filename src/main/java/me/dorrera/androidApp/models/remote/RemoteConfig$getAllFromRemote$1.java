package me.dorrera.androidApp.models.remote;

import j.e.b.c.m.e_2;
import j.e.b.c.m.j_2;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import l.c.z.a;

import n.p.b.l_2;
import n.p.c.i_2;

/**
 * Completion listener. It runs the callback whether or not the task succeeded, using whatever
 * values the instance holds at that moment.
 */
public final class RemoteConfig$getAllFromRemote$1<TResult> implements e_2<Boolean> {
    public final l_2 $callback;

    public RemoteConfig$getAllFromRemote$1(l_2 callback) {
        this.$callback = callback;
    }

    public final void onComplete(j_2<Boolean> it) {
        i_2.e(it, "it");
        l_2 callbackRef = $callback;
        Map<String, j.e.e.j0.l_2> map = RemoteConfig.instance.b();
        i_2.d(map, "instance.all");
        // This cast assumes the returned map is a HashMap. Any other Map type throws
        // ClassCastException.
        HashMap<String, j.e.e.j0.l_2> allValues = (HashMap<String, j.e.e.j0.l_2>) map;
        Map linkedHashMap = new LinkedHashMap<>(a.w(allValues.size()));
        // Values whose source is not 2 are mapped to null
        for (Map.Entry<String, j.e.e.j0.l_2> entry : allValues.entrySet()) {
            Object key = entry.getKey();
            j.e.e.j0.l_2 v = entry.getValue();
            Object v2 = null;
            i_2.d(v, "v");
            if (v.e() == 2) {
                v2 = entry.getValue();
            }
            linkedHashMap.put(key, v2);
        }
        callbackRef.invoke(linkedHashMap);
    }
}
