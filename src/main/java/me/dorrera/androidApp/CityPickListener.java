package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

import java.util.List;

import me.dorrera.androidApp.data.WimapStoredCity;

final class CityPickListener implements f_2.d_2 {
	private final MapActivity activity;
	private final List cities;

	CityPickListener(MapActivity activity, List cities) {
		this.activity = activity;
		this.cities = cities;
	}

	@Override
	public final void a(int which) {
		MapActivity activity = this.activity;
		// which indexes cities, so the list must be in the same order as the shown choices.
		activity.deleteOfflineCity(((WimapStoredCity) cities.get(which)).cityId);
		// Offline mode is re-entered after every deletion.
		activity.setOfflineMode(true);
	}
}
