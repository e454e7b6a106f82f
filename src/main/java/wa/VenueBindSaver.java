package wa;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Remembers on the watch that the network was bound to a venue.
 */
public final class VenueBindSaver {
    private final Context context;

    public VenueBindSaver(Context context) {
        this.context = context;
    }

    public void save(String ssid, String bssid) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("wear_bound_" + bssid, ssid)
                .apply();
    }
}
