/*
 * Starts a partial geocode lookup for the stored query in the device's default language. It stores
 * the submitted request on the picker activity, showing the progress bar first.
 */
package me.dorrera.androidApp;

import android.view.View;

import java.util.Locale;

import me.dorrera.androidApp.requests.ApiGeocodePartial;

final class GeocodeSearchTask implements Runnable {
    private final PickerCityActivity activity;
    private final String query;

    GeocodeSearchTask(PickerCityActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    public final void run() {
        PickerCityActivity activity = this.activity;
        String query = this.query;
        // The progress bar may be null, so it is shown only when present.
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
        // getLanguage gives only the language code, for example "fr", with no country part.
        String lang = Locale.getDefault().getLanguage();
        // submit receives the activity, and the returned request replaces any request stored there
        // before.
        activity.request = new ApiGeocodePartial(query, lang).submit(activity);
    }
}
