/*
 * Turns a raw list of networks into display items and hands them, together with the raw list, to
 * UpdateNetworkListTask through runOnUiThread. Values shared by every item are computed once per
 * run: the stored location, the localized "last connection" label, the current time, the local UTC
 * offset and two date formats. The items are then sorted by distance from the centre of the
 * activity's search bounds. The selected item, if any, is then pinned at index 0.
 */
package me.dorrera.androidApp;

import android.content.res.Resources;
import android.os.Build;
import android.text.format.DateFormat;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.system.LocationTracker;

final class BuildNetworkListTask implements Runnable {
	private final MapActivity activity;
	private final List networks;
	private final MapActivity.NetworkItem selectedItem;

	BuildNetworkListTask(MapActivity activity, List networks, MapActivity.NetworkItem selectedItem) {
		this.activity = activity;
		this.networks = networks;
		this.selectedItem = selectedItem;
	}

	@Override
	public final void run() {
		MapActivity activity = this.activity;
		Resources resources = activity.getResources();
		List<MapActivity.NetworkItem> items = null;
		// A null network list leaves items null, and that null is passed on so that the pager ends
		// up with no items.
		if (networks != null) {
			StoredLocation location = LocationTracker.getStoredLocation();
			items = new ArrayList<>(networks.size());
			String lastConnection = activity.getResources().getString(R.string.networks_last_connection);
			Locale locale = Locale.getDefault();
			TimeZone timeZone = TimeZone.getDefault();
			Date date = new Date();
			int dateOffset = timeZone.getRawOffset();
			// Gives the local offset from UTC at this moment, adding daylight saving only while it
			// is in effect. For example, a raw offset of 3600000 ms with 3600000 ms of DST savings
			// in summer gives 7200000.
			long timeOffsetMillis = dateOffset + (timeZone.inDaylightTime(date) ? timeZone.getDSTSavings() : 0L);
			SimpleDateFormat dateFormatMonth;
			SimpleDateFormat dateFormat;
			// getBestDateTimePattern exists only from API 18, so older devices get fixed day-month
			// patterns, while newer ones let the locale choose the field order.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				dateFormatMonth = new SimpleDateFormat("d MMMM", locale);
				dateFormat = new SimpleDateFormat("d MMMM yyyy", locale);
			} else {
				dateFormatMonth = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "dMMMM"), locale);
				dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "dMMMMyyyy"), locale);
			}

			for (WimapNetwork item : (List<WimapNetwork>) networks) {
				items.add(activity.new NetworkItem(resources, item, location, date.getTime(), lastConnection, dateFormatMonth, dateFormat, timeOffsetMillis));
			}
		}

		if (items != null) {
			LatLng center = activity.searchBounds.getCenter();
			Collections.sort(items, activity.new DistanceComparator(Geolocation.fromLatLng(center)));
			// The selected item is inserted after sorting, so it stays first regardless of its
			// distance.
			if (selectedItem != null) {
				items.add(0, selectedItem);
			}
		}

		activity.runOnUiThread(new UpdateNetworkListTask(activity, networks, items));
	}
}
