/*
 * Handles a pick in the offline cities dialog. The chosen position must index the same cities list
 * the dialog showed; that city's offline data is deleted, and offline mode is then set on.
 */
package me.dorrera.androidApp;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;

import me.dorrera.androidApp.data.WimapStoredCity;

final class CityPickListener implements MaterialDialog.ListCallback {
	private final MapActivity activity;
	private final List cities;

	CityPickListener(MapActivity activity, List cities) {
		this.activity = activity;
		this.cities = cities;
	}

	@Override
	public final void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
		MapActivity activity = this.activity;
		activity.deleteOfflineCity(((WimapStoredCity) cities.get(which)).cityId);
		activity.setOfflineMode(true);
	}
}
