/*
 * Builds OkHttp requests for the SDK's API calls. Each factory assembles the URL from its string
 * parts; all except get add the device id, the SDK key, a custom user agent and a JWT
 * Authorization header. Every result passes through the private constructor, which can redirect
 * any host to a local server named by a system property. Callers hand the public request field to
 * OkHttp.
 */
package me.dorrera.api;

import android.os.Build;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.Locale;

import me.dorrera.settings.SdkIdentity;
import me.dorrera.settings.SdkSettings;

public final class ApiRequest {

    /**
     * JSON bodies are sent as UTF-8.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    // Attributes
    public Request request;

    private ApiRequest(Request request) {
        // In runs and tests the system property "dorrera.server.url" names a local server that
        // stands in for every host: its base replaces scheme and host, and the host becomes the
        // first path segment. Unset, the url stays as it is.
        String localServer = System.getProperty("dorrera.server.url");
        if (localServer != null) {
            String url = request.url().toString();
            request = request.newBuilder().url(localServer + "/" + url.substring(url.indexOf("://") + 3)).build();
        }
        this.request = request;
    }

    // Methods
    private static String userAgent() {
        // Builds the X-Dorrera-User-Agent value from the API level, the OS release, the default
        // locale and the host app's package. The language is lowercased and cut at the first
        // underscore, and a "b" follows the SDK version name outside production.
        // SdkSettings.getContext() must be non-null here.
        final int androidApiVer = Build.VERSION.SDK_INT;
        final String androidVersion = Build.VERSION.RELEASE;
        final String lang = Locale.getDefault().getLanguage().toLowerCase().split("_")[0];

        String country = Locale.getDefault().getCountry();

        final String appPackage = SdkSettings.getContext().getPackageName();
        final String iosONE = SdkSettings.isProduction() ? "" : "b";

        return "example-sdk-android-" + SdkIdentity.getSdkInfo().versionName + iosONE + " OSVersion=" + androidVersion + " Country=" + country + " Lang=" + lang + " Bundle=" + appPackage + " ANDROID_API_VERSION=" + androidApiVer;
    }

    /**
     * Plain GET with no SDK headers and no API-key check; requestPath must be an absolute URL.
     */
    public static ApiRequest get(String requestPath) {
        return new ApiRequest(new Request.Builder()
                .url(requestPath)
                .method("GET", (RequestBody) null)
                .build());
    }

    public static ApiRequest authenticatedGet(String endpoint, String path, String fields) {
        String hostName = endpoint.replace("https://", "");
        return new ApiRequest(new Request.Builder()
                .url(endpoint + path + fields)
                .addHeader("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .addHeader("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .addHeader("X-Dorrera-User-Agent", userAgent())
                .addHeader("Authorization", SdkSettings.createJwt(hostName + path))
                .method("GET", (RequestBody) null)
                .build());
    }

    /**
     * The URL is the plain concatenation endpoint + version + path, so the caller supplies every
     * slash; the JWT is created over the payload text.
     */
    static ApiRequest post(String endpoint, String path, String payload, String version) {
        if (SdkSettings.getApiKey() == null) {
            throw new IllegalArgumentException("Cannot perform API calls without setting an API key");
        }

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, payload);
        return new ApiRequest(new Request.Builder()
                .url(endpoint + version + path)
                .addHeader("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .addHeader("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("X-Dorrera-User-Agent", userAgent())
                .addHeader("Authorization", SdkSettings.createJwt(payload))
                .method("POST", body)
                .build());
    }

    /**
     * URL order is endpoint + verb + path + "/" + verbParam; only the last separator is added
     * here.
     */
    static ApiRequest patch(String endpoint, String path, String payload, String verb, String verbParam) {
        if (SdkSettings.getApiKey() == null) {
            throw new IllegalArgumentException("Cannot perform API calls without setting an API key");
        }

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, payload);
        return new ApiRequest(new Request.Builder()
                .url(endpoint + verb + path + "/" + verbParam)
                .addHeader("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .addHeader("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("X-Dorrera-User-Agent", userAgent())
                .addHeader("Authorization", SdkSettings.createJwt(payload))
                .method("PATCH", body)
                .build());
    }

    static ApiRequest put(String endpoint, String path, String payload, String version) {
        if (SdkSettings.getApiKey() == null) {
            throw new IllegalArgumentException("Cannot perform API calls without setting an API key");
        }

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, payload);
        return new ApiRequest(new Request.Builder()
                .url(endpoint + version + path)
                .addHeader("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .addHeader("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept", "application/json")
                .addHeader("X-Dorrera-User-Agent", userAgent())
                .addHeader("Authorization", SdkSettings.createJwt(payload))
                .method("PUT", body)
                .build());
    }

    static ApiRequest postWithSdkKeyPath(String endpoint, String path, String payload, String version) {

        // Unlike post, this adds the slashes itself and appends the SDK key as the last path
        // segment, and it sets no explicit Content-Type header beyond the body's JSON media type.
        String apiKey = SdkSettings.getApiKey();
        if (SdkSettings.getApiKey() == null) {
            throw new IllegalArgumentException("Cannot perform API calls without setting an API key");
        }

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, payload);
        return new ApiRequest(new Request.Builder()
                .url(endpoint + version + "/" + path + "/" + apiKey)
                .addHeader("X-Dorrera-Device-Id", SdkIdentity.getDeviceId())
                .addHeader("Accept", "application/json")
                .addHeader("X-Dorrera-User-Agent", userAgent())
                .addHeader("Authorization", SdkSettings.createJwt(payload))
                .addHeader("X-Dorrera-Sdk-Key", SdkSettings.getApiKey())
                .method("POST", body)
                .build());
    }
}
