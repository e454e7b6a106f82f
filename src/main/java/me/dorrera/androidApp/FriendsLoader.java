/*
 * Runs on a background thread that the leaderboard fragment starts: it fetches the Facebook friend
 * list and, for a logged-in user, sends those friends to the gamification profile. Each enqueue
 * returns the finished result, so the thread waits on each call in turn. Whether the profile
 * update succeeded is then handed to a FriendsSectionRefresher on the UI thread, and friendsThread
 * is cleared.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFacebookFriendsList;
import me.dorrera.androidApp.requests.ApiGamificationProfileAdd;

final class FriendsLoader implements Runnable {
    private final LeaderboardFragment fragment;
    FriendsLoader(LeaderboardFragment fragment) {this.fragment = fragment;}
    @Override public final void run() {
        LeaderboardFragment f = this.fragment;
        if (f.activity != null) {
            final ApiFacebookFriendsList list = new ApiFacebookFriendsList();
            final ApiResult result = RequestManager.getInstance().enqueue(list);
            boolean loaded = false;
            // An expired result marks friends as denied, so loadLeaderboard shows status 5 for the
            // friends board; loaded stays false.
            if (result.expired) {
                f.friendsDenied = true;
            } else if (result.success) {
                final String[] friends = (String[]) result.getData();
                // activity is read again after the network call because onDestroy sets it to null
                // while this thread may still be running.
                if (f.activity != null) {
                    if (DorreraUser.isLoggedIn(f.activity)) {
                        final ApiGamificationProfileAdd add = new ApiGamificationProfileAdd(DorreraUser.getCached(f.activity), null, friends, true);
                        final ApiResult addResult = RequestManager.getInstance().enqueue(add);
                        loaded = addResult.success;
                    }
                }
            }
            if (f.activity != null) {
                f.activity.runOnUiThread(new FriendsSectionRefresher(f, loaded));
            }
            // Clearing the field lets loadLeaderboard, which checks for null, set the denied or
            // missing-location status itself again.
            f.friendsThread = null;
        }
    }
}
