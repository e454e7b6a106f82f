/*
 * Hands one stats result to both the graph and the counters sections of the profile adapter. It is
 * posted to the adapter's main-looper handler, and each setter notifies its own row, so one run
 * refreshes two rows.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.requests.data.DorreraUserStats;

final class ProfileStatsUpdater implements Runnable {
    private final ProfileSummaryAdapter adapter;
    private final DorreraUserStats stats;

    ProfileStatsUpdater(ProfileSummaryAdapter profileSummaryAdapter, DorreraUserStats dorreraUserStats) {
        this.adapter = profileSummaryAdapter;
        this.stats = dorreraUserStats;
    }

    @Override
    public final void run() {
        ProfileSummaryAdapter profileSummaryAdapter = this.adapter;
        DorreraUserStats dorreraUserStats = this.stats;
        profileSummaryAdapter.graphSection.setStats(dorreraUserStats);
        profileSummaryAdapter.countersSection.setStats(dorreraUserStats);
    }
}
