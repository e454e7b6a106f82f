/*
 * Posted by setStatus to switch the adapter's status on the main looper and refresh every row.
 */
package me.dorrera.androidApp;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.Collections;

import me.dorrera.androidApp.requests.data.GamificationLeaderboardItem;

@UiThread
@SuppressWarnings("Convert2Lambda")
final class SetStatusTask implements Runnable {
    private final ProfileLeaderboardAdapter adapter;
    private final int status;
    SetStatusTask(@NonNull final ProfileLeaderboardAdapter adapter, final int status) { this.adapter = adapter; this.status = status; }

    @Override public void run() {
        adapter.status = status;
        // Entering loading also empties the list, which clears the podium slots, divider, user row
        // and rank width; with no entries, the null key is never compared.
        if (adapter.status == 0)
            adapter.updateItems(Collections.<GamificationLeaderboardItem>emptyList(), null);
        adapter.notifyDataSetChanged();
    }
}
