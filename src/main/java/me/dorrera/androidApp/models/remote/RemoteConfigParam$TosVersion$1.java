/*
 * Parses text into a Double for the tos_version parameter, as its text converter.
 */
package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RemoteConfigParam$TosVersion$1 extends Lambda<Double> implements Function1<String, Double> {
    public static final RemoteConfigParam$TosVersion$1 INSTANCE = new RemoteConfigParam$TosVersion$1();

    public RemoteConfigParam$TosVersion$1() {
        super(1);
    }

    public final Double invoke(String receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // Non-numeric text such as "v2" throws NumberFormatException out of invoke. "3" gives 3.0
        // and "3.25" gives 3.25.
        return Double.parseDouble(receiver);
    }
}
