/*
 * Meant for the UI thread: it hands a new entry list and matching key to updateItems, then
 * refreshes every row. The refresh must come second so that getItemCount sees the new divider and
 * footer.
 */
package me.dorrera.androidApp;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.util.List;

@UiThread
@SuppressWarnings("Convert2Lambda")
final class SetItemsTask implements Runnable {
    private final ProfileLeaderboardAdapter adapter;
    private final List items;
    private final String sortKey;

    SetItemsTask(@NonNull final ProfileLeaderboardAdapter adapter, @NonNull final List items, @NonNull final String sortKey) { this.adapter = adapter; this.items = items; this.sortKey = sortKey; }

    @Override public void run() {
        adapter.updateItems(items, sortKey);
        adapter.notifyDataSetChanged();
    }
}
