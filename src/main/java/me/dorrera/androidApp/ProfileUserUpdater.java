/*
 * Pushes a user into the adapter's user section when run; the fragment posts it on the adapter's
 * handler with the cached user, and setUser then notifies that row.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.data.DorreraUser;

final class ProfileUserUpdater implements Runnable {
    private final ProfileSummaryAdapter adapter;
    private final DorreraUser user;

    ProfileUserUpdater(ProfileSummaryAdapter profileSummaryAdapter, DorreraUser dorreraUser) {
        this.adapter = profileSummaryAdapter;
        this.user = dorreraUser;
    }

    @Override
    public final void run() {
        ProfileSummaryAdapter profileSummaryAdapter = this.adapter;
        DorreraUser dorreraUser = this.user;
        profileSummaryAdapter.userSection.setUser(dorreraUser);
    }
}
