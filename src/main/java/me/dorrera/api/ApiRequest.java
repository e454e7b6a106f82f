package me.dorrera.api;

import android.os.Build;

import d.aa;
import d.v;
import d.z;

import java.util.Locale;

import me.dorrera.settings.SdkIdentity;
import me.dorrera.settings.SdkSettings;

/**
 * Builders for the SDK's HTTP requests. Every method except get adds the device id, SDK key, user
 * agent and a JWT Authorization header.
 */
public final class ApiRequest {

    private static final v JSON_MEDIA_TYPE = v.a("application/json; charset=utf-8");

    // Attributes
    public z request;

    private ApiRequest(z request) {
        this.request = request;
    }

    // Methods
    private static String userAgent() {
        final int androidApiVer = Build.VERSION.SDK_INT;
        final String androidVersion = Build.VERSION.RELEASE;
        // Lower-cased language code. The split keeps only the part before any underscore.
        final String lang = Locale.getDefault().getLanguage().toLowerCase().split("_")[0];

        String country = Locale.getDefault().getCountry();

        final String appPackage = SdkSettings.getContext().getPackageName();
        // Non-production builds get a "b" appended right after the SdkIdentity value in the user
        // agent.
        final String iosONE = SdkSettings.isProduction() ? "" : "b";

        return "example-sdk-android-" + SdkIdentity.getSdkInfo().b + iosONE + " OSVersion=" + androidVersion + " Country=" + country + " Lang=" + lang + " Bundle=" + appPackage + " ANDROID_API_VERSION=" + androidApiVer;
    }

    public static ApiRequest get(String requestPath) {
        return new ApiRequest(new z.a_2()
                .a(requestPath)
                .a("GET", (aa) null)
                .a());
    }

    public static ApiRequest authenticatedGet(String endpoint, String path, String fields) {
        String hostName = endpoint.replace("https://", "");
        return new ApiRequest(new z.a_2()
                .a(endpoint + path + fields)
                .b("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .b("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .b("X-Dorrera-User-Agent", userAgent())
                .b("Authorization", SdkSettings.createJwt(hostName + path))
                .a("GET", (aa) null)
                .a());
    }

    static ApiRequest post(String endpoint, String path, String payload, String version) {
        if (SdkSettings.getApiKey() == null) {
            throw new IllegalArgumentException("Cannot perform API calls without setting an API key");
        }

        aa body = aa.a(JSON_MEDIA_TYPE, payload);
        return new ApiRequest(new z.a_2()
                .a(endpoint + version + path)
                .b("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .b("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .b("Content-Type", "application/json")
                .b("Accept", "application/json")
                .b("X-Dorrera-User-Agent", userAgent())
                .b("Authorization", SdkSettings.createJwt(payload))
                .a("POST", body)
                .a());
    }

    /**
     * The URL is endpoint + verb + path + "/" + verbParam. The JWT signs the payload.
     */
    static ApiRequest patch(String endpoint, String path, String payload, String verb, String verbParam) {
        if (SdkSettings.getApiKey() == null) {
            throw new IllegalArgumentException("Cannot perform API calls without setting an API key");
        }

        aa body = aa.a(JSON_MEDIA_TYPE, payload);
        return new ApiRequest(new z.a_2()
                .a(endpoint + verb + path + "/" + verbParam)
                .b("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .b("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .b("Content-Type", "application/json")
                .b("Accept", "application/json")
                .b("X-Dorrera-User-Agent", userAgent())
                .b("Authorization", SdkSettings.createJwt(payload))
                .a("PATCH", body)
                .a());
    }

    static ApiRequest put(String endpoint, String path, String payload, String version) {
        if (SdkSettings.getApiKey() == null) {
            throw new IllegalArgumentException("Cannot perform API calls without setting an API key");
        }

        aa body = aa.a(JSON_MEDIA_TYPE, payload);
        return new ApiRequest(new z.a_2()
                .a(endpoint + version + path)
                .b("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .b("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .b("Content-Type", "application/json")
                .b("Accept", "application/json")
                .b("X-Dorrera-User-Agent", userAgent())
                .b("Authorization", SdkSettings.createJwt(payload))
                .a("PUT", body)
                .a());
    }

    /**
     * The URL is endpoint + version + "/" + path + "/" + apiKey. INIT, for example, builds
     * ".../api/1.0/init/<key>". Throws if no API key is set.
     */
    static ApiRequest postWithSdkKeyPath(String endpoint, String path, String payload, String version) {

        String apiKey = SdkSettings.getApiKey();
        if (SdkSettings.getApiKey() == null) {
            throw new IllegalArgumentException("Cannot perform API calls without setting an API key");
        }

        aa body = aa.a(JSON_MEDIA_TYPE, payload);
        return new ApiRequest(new z.a_2()
                .a(endpoint + version + "/" + path + "/" + apiKey)
                .b("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .b("Accept", "application/json")
                .b("X-Dorrera-User-Agent", userAgent())
                .b("Authorization", SdkSettings.createJwt(payload))
                .b("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .a("POST", body)
                .a());
    }
}
