/*
 * Posted by setUser to store the current user, possibly null. The full refresh rebinds the podium,
 * which decides again whether its spinner offers every scope.
 */
package me.dorrera.androidApp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import me.dorrera.androidApp.requests.data.GamificationUser;

@UiThread
@SuppressWarnings("Convert2Lambda")
final class SetUserTask implements Runnable {
    private final ProfileLeaderboardAdapter adapter;
    private final GamificationUser user;
    SetUserTask(@NonNull final ProfileLeaderboardAdapter adapter, @Nullable final GamificationUser user) { this.adapter = adapter; this.user = user; }

    @Override public void run() {
        adapter.user = user;
        adapter.notifyDataSetChanged();
    }
}
