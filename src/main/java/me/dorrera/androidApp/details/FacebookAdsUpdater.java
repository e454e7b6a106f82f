package me.dorrera.androidApp.details;

import java.util.List;

/**
 * Runs on the adapter's handler. It replaces the adapter's list, then calls notifyDataSetChanged() on the adapter.
 */
final class FacebookAdsUpdater implements Runnable {
    private final FacebookAdsCard.FacebookAdsAdapter adapter;
    private final List ads;

    FacebookAdsUpdater(FacebookAdsCard.FacebookAdsAdapter adapter, List ads) {
        this.adapter = adapter;
        this.ads = ads;
    }

    @Override
    public final void run() {
        adapter.ads = ads;
        adapter.notifyDataSetChanged();
    }
}
