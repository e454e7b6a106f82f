/*
 * Converts a fetched FirebaseRemoteConfigValue into a JSONObject for the ad_unit_ids parameter.
 * fromMap invokes this shared INSTANCE only when the key is present.
 */
package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public final class RemoteConfigParam$AdUnitIds$2 extends Lambda<JSONObject> implements Function1<FirebaseRemoteConfigValue, JSONObject> {
    public static final RemoteConfigParam$AdUnitIds$2 INSTANCE = new RemoteConfigParam$AdUnitIds$2();

    public RemoteConfigParam$AdUnitIds$2() {
        super(1);
    }

    public final JSONObject invoke(FirebaseRemoteConfigValue receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        try {
            // The value's string form is parsed, so a JSON array or malformed text throws
            // JSONException out of invoke and through fromMap to its caller.
            return new JSONObject(receiver.asString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
