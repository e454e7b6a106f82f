package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Play services' Wearable (the watch data layer needs Play services and a paired
 * device, neither of which runs here): the deprecated GoogleApiClient entry points the app calls,
 * backed by the in-process data layer of WearableDataLayer. A client built with API connects at
 * once.
 */
public class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API = WearableDataLayer.API;
    public static final DataApi DataApi = new WearableDataLayer.LocalDataApi();
    public static final MessageApi MessageApi = new WearableDataLayer.LocalMessageApi();
    public static final NodeApi NodeApi = new WearableDataLayer.LocalNodeApi();
}
