/*
 * Filter over cached cities that accepts the entry whose cityId equals the given name. As a side
 * effect, it stores each accepted city in the activity's storedCity field.
 */
package me.dorrera.androidApp;

import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.processing.Cacheable;

final class CityMatchPredicate implements IndexedFilter {
	private final MapActivity activity;
	private final String cityName;

	CityMatchPredicate(MapActivity activity, String cityName) {
		this.activity = activity;
		this.cityName = cityName;
	}

	@Override
	public final boolean accept(int index, Cacheable cacheable) {
		MapActivity activity = this.activity;
		String cityName = this.cityName;
		WimapStoredCity city = (WimapStoredCity) cacheable;
		boolean match = city.cityId.equals(cityName);
		if (match) {
			Object[] args = new Object[] { city.name };
			// If more than one entry matches, the last one accepted is the one that remains in
			// storedCity.
			activity.storedCity = city;
		}

		return match;
	}
}
