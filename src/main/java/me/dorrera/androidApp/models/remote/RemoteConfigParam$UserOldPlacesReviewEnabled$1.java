/*
 * Parses text into a Boolean for the user_old_places_review_enabled parameter, as its text
 * converter.
 */
package me.dorrera.androidApp.models.remote;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RemoteConfigParam$UserOldPlacesReviewEnabled$1 extends Lambda<Boolean> implements Function1<String, Boolean> {
    public static final RemoteConfigParam$UserOldPlacesReviewEnabled$1 INSTANCE = new RemoteConfigParam$UserOldPlacesReviewEnabled$1();

    public RemoteConfigParam$UserOldPlacesReviewEnabled$1() {
        super(1);
    }

    public final Boolean invoke(String receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // Never throws on content. Only "true" in any letter case gives true, so "TRUE" is true
        // while "1" or "yes" are false.
        return Boolean.parseBoolean(receiver);
    }
}
