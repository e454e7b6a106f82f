/*
 * When a remote-config fetch succeeds, activates the fetched values and, once activation
 * completes, has the list adapter re-run every section's onAttached so sections pick up the new
 * values.
 */
package me.dorrera.androidApp;

import com.google.android.gms.tasks.OnSuccessListener;

final class FetchSuccessListener implements OnSuccessListener {
    private final WifiManagerActivity activity;

    FetchSuccessListener(WifiManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object obj) {
        WifiManagerActivity wifiManagerActivity = activity;
        // The refresh is chained on completion rather than called at once, so it runs after
        // activation finishes, whether or not activation succeeded.
        wifiManagerActivity.remoteConfig.activate()
                .addOnCompleteListener(task -> wifiManagerActivity.listAdapter.refreshSections());
    }
}
