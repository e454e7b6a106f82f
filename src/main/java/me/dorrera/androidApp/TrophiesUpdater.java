/*
 * Swaps a TrophiesAdapter's user, rebuilds its trophy groups through
 * GamificationUtils.buildObjectiveGroups, then notifies the adapter.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.util.GamificationUtils;

/**
 * A runnable that updates a trophies adapter's data for a user.
 */
final class TrophiesUpdater implements Runnable {
    private final TrophiesAdapter owner;
    private final GamificationUser user;

    TrophiesUpdater(TrophiesAdapter owner, GamificationUser user) {
        this.owner = owner;
        this.user = user;
    }

    @Override
    public void run() {
        owner.user = user;
        owner.trophies = GamificationUtils.buildObjectiveGroups(
                owner.context, owner.user, false);

        // All cards are rebound, since the group list is replaced as a whole.
        owner.notifyDataSetChanged();
    }
}
