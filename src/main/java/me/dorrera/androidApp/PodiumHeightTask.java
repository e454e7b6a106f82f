/*
 * Reads the podium view's height once it has been laid out. Only when that height differs from the
 * adapter's podiumHeight does it store the new value and refresh the whole list, so the
 * placeholder row can be sized again.
 */
package me.dorrera.androidApp;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import android.view.View;

@UiThread
@SuppressWarnings("Convert2Lambda")
final class PodiumHeightTask implements Runnable {
    private final ProfileLeaderboardAdapter adapter;
    private final View view;
    PodiumHeightTask(@NonNull final ProfileLeaderboardAdapter adapter, @NonNull final View view) { this.adapter = adapter; this.view = view; }

    @Override public void run() {
        final int height = view.getHeight();
        if (adapter.podiumHeight != height) {
            adapter.podiumHeight = height;
            adapter.notifyDataSetChanged();
        }
    }
}
