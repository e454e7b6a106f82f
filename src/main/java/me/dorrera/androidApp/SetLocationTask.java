/*
 * Stores a reverse-geocoded location, possibly null, on the adapter and refreshes all rows. The
 * next podium bind then passes the location to the scope spinner's adapter.
 */
package me.dorrera.androidApp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;

@UiThread
@SuppressWarnings("Convert2Lambda")
final class SetLocationTask implements Runnable {
    private final ProfileLeaderboardAdapter adapter;
    private final GoogleReverseGeocode location;
    SetLocationTask(@NonNull final ProfileLeaderboardAdapter adapter, @Nullable final GoogleReverseGeocode location) { this.adapter = adapter; this.location = location; }

    @Override public void run() {
        adapter.location = location;
        adapter.notifyDataSetChanged();
    }
}
