/*
 * Geocodes one venue's location on a worker thread and adds the resulting suggestion to a list
 * that it shares with the other tasks of the same batch.
 */
package me.dorrera.androidApp;

import java.util.List;

import me.dorrera.androidApp.data.SuggestedNetwork;
import me.dorrera.androidApp.requests.ApiGoogleMapsStreetGeocode;
import me.dorrera.androidApp.requests.data.GoogleStreetGeocode;
import me.dorrera.androidApp.requests.data.Venue;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;

/**
 * Simple wrapper class to run geocoding asynchronously.
 */
final class GeocodeTask implements Runnable {

    private final List results;
    private final Venue networkData;
    private final SuggestedNetworksSection2.SuggestionFetcher fetcher;

    GeocodeTask(SuggestedNetworksSection2.SuggestionFetcher fetcher, Venue networkData, List results) {
        this.fetcher = fetcher; this.networkData = networkData; this.results = results;
    }

    @Override
    public final void run() {
        ApiResult result = RequestManager.getInstance().enqueue(new ApiGoogleMapsStreetGeocode(networkData.location));
        // One entry is added for each venue even when the request fails, in which case the geocode
        // data is null; several tasks add at once, which is why resolveAddresses hands in a
        // synchronized list.
        results.add(SuggestedNetwork.create(networkData, result.success ? (GoogleStreetGeocode) result.getData() : null));
    }

}
