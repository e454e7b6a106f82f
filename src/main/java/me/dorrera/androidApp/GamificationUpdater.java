/*
 * Carries a GamificationUser into the adapter's user section when run. The fragment posts it on
 * the adapter's main-looper handler, so setGamification and the row notification it triggers
 * happen on the main thread.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.requests.data.GamificationUser;

final class GamificationUpdater implements Runnable {
    private final ProfileSummaryAdapter adapter;
    private final GamificationUser gamification;

    GamificationUpdater(ProfileSummaryAdapter profileSummaryAdapter, GamificationUser gamificationUser) {
        this.adapter = profileSummaryAdapter;
        this.gamification = gamificationUser;
    }

    @Override
    public final void run() {
        ProfileSummaryAdapter profileSummaryAdapter = this.adapter;
        GamificationUser gamificationUser = this.gamification;
        profileSummaryAdapter.userSection.setGamification(gamificationUser);
    }
}
