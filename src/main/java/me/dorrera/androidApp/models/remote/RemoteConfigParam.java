/*
 * Defines typed remote-config parameters, each a singleton subclass that fixes a key name and a
 * pair of converters of matching result type. Callers pass a fetched map of key to
 * FirebaseRemoteConfigValue to fromMap, which looks up the key and applies the value converter.
 * The text converter is never applied here; it is only handed out through getFromString to callers
 * that hold raw strings. All three fields are final and set once in the constructor.
 */
package me.dorrera.androidApp.models.remote;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

/**
 * Typed remote-config key that pairs a map key with two converters, one from raw text and one from
 * a FirebaseRemoteConfigValue. Each subclass has a private constructor and a single INSTANCE, so parameters can
 * be compared by identity.
 */
public abstract class RemoteConfigParam<T> {

    /**
     * Name looked up in the map given to fromMap, for example "tos_version" for TosVersion.
     */
    private final String key;
    private final Function1<String, T> fromString;
    private final Function1<FirebaseRemoteConfigValue, T> fromValue;

    /**
     * The casts only narrow the wildcard function types for storage. They add no runtime check,
     * because generic types are erased.
     */
    private RemoteConfigParam(String key, Function1<? super String, ? extends T> fromString, Function1<? super FirebaseRemoteConfigValue, ? extends T> fromValue) {
        this.key = key;
        this.fromString = (Function1<String, T>) fromString;
        this.fromValue = (Function1<FirebaseRemoteConfigValue, T>) fromValue;
    }

    /**
     * Subclasses reach the private constructor through this one and pass null for the marker,
     * which is ignored.
     */
    public RemoteConfigParam(String key, Function1 fromString, Function1 fromValue, DefaultConstructorMarker marker) {
        this(key, fromString, fromValue);
    }

    /**
     * Returns null only when the key is absent, so null means "not in the map" rather than a
     * default. Any exception from the value converter, such as JSONException for the JSON
     * parameters, propagates. For example, a map holding "privacy_version" with text "1.5" makes
     * PrivacyVersion.INSTANCE.fromMap return 1.5.
     */
    public final T fromMap(Map<String, ? extends FirebaseRemoteConfigValue> map) {
        Intrinsics.checkNotNullParameter(map, "map");
        FirebaseRemoteConfigValue configValue = (FirebaseRemoteConfigValue) map.get(this.key);
        if (configValue != null) {
            return this.fromValue.invoke(configValue);
        }
        return null;
    }

    public final Function1<String, T> getFromString() {
        return this.fromString;
    }

    public final Function1<FirebaseRemoteConfigValue, T> getFromValue() {
        return this.fromValue;
    }

    public final String getKey() {
        return this.key;
    }

    public static final class UserOldPlacesReviewEnabled extends RemoteConfigParam<Boolean> {
        public static final UserOldPlacesReviewEnabled INSTANCE = new UserOldPlacesReviewEnabled();

        private UserOldPlacesReviewEnabled() {
            super("user_old_places_review_enabled", RemoteConfigParam$UserOldPlacesReviewEnabled$1.INSTANCE, RemoteConfigParam$UserOldPlacesReviewEnabled$2.INSTANCE, null);
        }
    }

    public static final class PrivacyVersion extends RemoteConfigParam<Double> {
        public static final PrivacyVersion INSTANCE = new PrivacyVersion();

        private PrivacyVersion() {
            super("privacy_version", RemoteConfigParam$PrivacyVersion$1.INSTANCE, RemoteConfigParam$PrivacyVersion$2.INSTANCE, null);
        }
    }

    public static final class TosVersion extends RemoteConfigParam<Double> {
        public static final TosVersion INSTANCE = new TosVersion();

        private TosVersion() {
            super("tos_version", RemoteConfigParam$TosVersion$1.INSTANCE, RemoteConfigParam$TosVersion$2.INSTANCE, null);
        }
    }

    public static final class AppRequiredVersion extends RemoteConfigParam<Long> {
        public static final AppRequiredVersion INSTANCE = new AppRequiredVersion();

        private AppRequiredVersion() {
            super("app_required_version", RemoteConfigParam$AppRequiredVersion$1.INSTANCE, RemoteConfigParam$AppRequiredVersion$2.INSTANCE, null);
        }
    }

    /**
     * AdUnitIds and AdStyle use identical parsing and differ only in key. A JSON object under
     * either key becomes a new JSONObject on every fromMap call.
     */
    public static final class AdUnitIds extends RemoteConfigParam<JSONObject> {
        public static final AdUnitIds INSTANCE = new AdUnitIds();

        private AdUnitIds() {
            super("ad_unit_ids", RemoteConfigParam$AdUnitIds$1.INSTANCE, RemoteConfigParam$AdUnitIds$2.INSTANCE, null);
        }
    }

    public static final class AdStyle extends RemoteConfigParam<JSONObject> {
        public static final AdStyle INSTANCE = new AdStyle();

        private AdStyle() {
            super("ad_style", RemoteConfigParam$AdStyle$1.INSTANCE, RemoteConfigParam$AdStyle$2.INSTANCE, null);
        }
    }
}
