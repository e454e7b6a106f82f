/*
 * Parses raw text into a JSONObject for the ad_style parameter. A single stateless INSTANCE is
 * shared as that parameter's text converter.
 */
package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigParam$AdStyle$1 extends Lambda<JSONObject> implements Function1<String, JSONObject> {
    public static final RemoteConfigParam$AdStyle$1 INSTANCE = new RemoteConfigParam$AdStyle$1();

    public RemoteConfigParam$AdStyle$1() {
        super(1);
    }

    public final JSONObject invoke(String receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        try {
            // Text that is not a well-formed JSON object makes this constructor throw
            // JSONException, which leaves invoke undeclared and reaches the caller as is.
            return new JSONObject(receiver);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        throw (E) throwable;
    }
}
