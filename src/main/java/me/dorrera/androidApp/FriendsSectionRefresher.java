/*
 * Refreshes a LeaderboardFragment's friends board once a friends lookup has finished, with the
 * outcome passed in as hasFriends. It first clears the fragment's friendsThread. It then acts only
 * while the fragment still has an activity and its current type is "friends".
 */
package me.dorrera.androidApp;

final class FriendsSectionRefresher implements Runnable {
    private final LeaderboardFragment fragment;
    private final boolean hasFriends;

    FriendsSectionRefresher(LeaderboardFragment leaderboardFragment, boolean hasFriends) {
        this.fragment = leaderboardFragment;
        this.hasFriends = hasFriends;
    }

    @Override
    public final void run() {
        LeaderboardFragment leaderboardFragment = this.fragment;
        boolean hasFriends = this.hasFriends;
        leaderboardFragment.friendsThread = null;
        if (leaderboardFragment.activity != null) {
            Object[] args = {hasFriends, leaderboardFragment.leaderboardType};
            if (leaderboardFragment.leaderboardType != null && "friends".equals(leaderboardFragment.leaderboardType)) {
                // When friends were found, the board reloads with true; otherwise the status is 5
                // if friendsDenied is set and 2 if not.
                if (hasFriends) {
                    leaderboardFragment.loadLeaderboard(leaderboardFragment.leaderboardType, true);
                } else if (leaderboardFragment.friendsDenied) {
                    leaderboardFragment.adapter.setStatus(5);
                } else {
                    leaderboardFragment.adapter.setStatus(2);
                }
            }
        }
    }
}
