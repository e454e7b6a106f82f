/*
 * Counterpart of the friends refresher for every leaderboard type other than "friends". While the
 * fragment has an activity and a non-null type that isn't "friends", it reloads that type when
 * hasFriends is true and otherwise sets the adapter status to 3. It leaves friendsThread
 * untouched.
 */
package me.dorrera.androidApp;

final class FriendsSectionUpdater implements Runnable {
    private final LeaderboardFragment fragment;
    private final boolean hasFriends;

    FriendsSectionUpdater(LeaderboardFragment leaderboardFragment, boolean hasFriends) {
        this.fragment = leaderboardFragment;
        this.hasFriends = hasFriends;
    }

    @Override
    public final void run() {
        LeaderboardFragment leaderboardFragment = this.fragment;
        boolean hasFriends = this.hasFriends;
        if (leaderboardFragment.activity != null) {
            Object[] args = {hasFriends, leaderboardFragment.leaderboardType};
            if (leaderboardFragment.leaderboardType != null && !"friends".equals(leaderboardFragment.leaderboardType)) {
                if (hasFriends) {
                    leaderboardFragment.loadLeaderboard(leaderboardFragment.leaderboardType, true);
                } else {
                    leaderboardFragment.adapter.setStatus(3);
                }
            }
        }
    }
}
