package me.dorrera.androidApp.api;

import me.dorrera.processing.ApiMetadata;
import me.dorrera.processing.meta.Metadata;

/**
 * Bundles the client, the request and its class with the metadata that is read for that class
 * once, when the object is built.
 */
public final class ApiRequest {
    static final class RequestFlags {
        boolean enabled;

        int attempts;
    }

    /**
     * Creates a request object and looks up the metadata of the request class.
     *
     * @param client      the api client
     * @param callback    the request to run
     * @param targetClass the request class the metadata is read from
     */
    protected ApiRequest(RequestManager client, Request callback, Class<? extends Request> targetClass) {
        this.client = client;
        this.callback = callback;
        metadata = Metadata.compare(targetClass);
        this.targetClass = targetClass;
    }

    final RequestManager client;
    final Request callback;
    final ApiMetadata metadata;
    final Class<? extends Request> targetClass;
}
