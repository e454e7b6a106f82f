/*
 * Runs when a fetchAndActivate task finishes. It takes a snapshot of every config value the
 * Firebase instance holds and passes it to the stored callback. In the snapshot, only remotely
 * sourced values keep their value object; every other value is replaced by null.
 */
package me.dorrera.androidApp.models.remote;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RemoteConfig$getAllFromRemote$1<TResult> implements OnCompleteListener<Boolean> {
    public final Function1 callback;

    public RemoteConfig$getAllFromRemote$1(Function1 callback) {
        this.callback = callback;
    }

    /**
     * Runs whether the task succeeded or failed; neither the Boolean result nor any exception is
     * checked. The snapshot is whatever getAll returns at that moment.
     */
    public final void onComplete(Task<Boolean> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        Function1 callbackRef = callback;
        Map<String, FirebaseRemoteConfigValue> map = RemoteConfig.instance.getAll();
        Intrinsics.checkNotNullExpressionValue(map, "instance.all");
        HashMap<String, FirebaseRemoteConfigValue> allValues = (HashMap<String, FirebaseRemoteConfigValue>) map;
        // The map is sized through mapCapacity for the entry count so it does not rehash while it
        // is filled.
        Map linkedHashMap = new LinkedHashMap<>(MapsKt.mapCapacity(allValues.size()));
        // Values whose source is not 2 (VALUE_SOURCE_REMOTE) are mapped to null
        for (Map.Entry<String, FirebaseRemoteConfigValue> entry : allValues.entrySet()) {
            Object key = entry.getKey();
            FirebaseRemoteConfigValue v = entry.getValue();
            Object v2 = null;
            Intrinsics.checkNotNullExpressionValue(v, "v");
            if (v.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
                v2 = entry.getValue();
            }
            // The key is added even when the value is null, so the callback sees the same key set
            // as getAll.
            linkedHashMap.put(key, v2);
        }
        // The callback is invoked exactly once per task completion.
        callbackRef.invoke(linkedHashMap);
    }
}
