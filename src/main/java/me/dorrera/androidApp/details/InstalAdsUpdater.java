package me.dorrera.androidApp.details;

import java.util.List;

/**
 * Runs on the adapter's handler. It replaces the adapter's list, then calls notifyDataSetChanged() on the adapter.
 */
final class InstalAdsUpdater implements Runnable {
    private final InstalAdsCard.InstalAdsAdapter adapter;
    private final List ads;

    InstalAdsUpdater(InstalAdsCard.InstalAdsAdapter adapter, List ads) {
        this.adapter = adapter;
        this.ads = ads;
    }

    @Override
    public final void run() {
        adapter.ads = ads;
        adapter.notifyDataSetChanged();
    }
}
