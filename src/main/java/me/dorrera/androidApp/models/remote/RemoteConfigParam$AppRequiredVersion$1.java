/*
 * Turns text into a Long for the app_required_version parameter, serving as its text converter.
 */
package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class RemoteConfigParam$AppRequiredVersion$1 extends Lambda<Long> implements Function1<String, Long> {
    public static final RemoteConfigParam$AppRequiredVersion$1 INSTANCE = new RemoteConfigParam$AppRequiredVersion$1();

    public RemoteConfigParam$AppRequiredVersion$1() {
        super(1);
    }

    public final Long invoke(String receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // Returns null rather than throwing: "42" gives 42, while "4.2", "abc" or a number beyond
        // the Long range gives null.
        return StringsKt.toLongOrNull(receiver);
    }
}
