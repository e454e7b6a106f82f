/*
 * Records networks in a cache store and answers whether a matching record exists near a given
 * position. Each record holds an SSID, a security type and, where known, the position at the time
 * it was stored. The store method strips quotes from the SSID and tags the entry with the last
 * stored location. The check method runs an AutoconnectFilter over the store and reads its matched
 * flag once the store call returns, and the remove method picks entries with an item filter.
 * compare, the filter and removal share one rule: same SSID, same security type, and either
 * position missing or the two positions less than 300 apart.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.EntryReader;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

public class NetworksNoAutoconnect implements EntryReader, Cacheable {
	@SuppressWarnings("unused")
	protected NetworksNoAutoconnect() {} // for kryo
	private String ssid;
	private SecurityType networkType;
	/**
	 * Null when no stored location existed at insert time or when the entry came from a version 3
	 * record; a null here makes the entry match on SSID and type alone, whatever the distance.
	 */
	private Geolocation location;

	/**
	 * Does nothing when either ssid or security is null. The SSID is stored with quotes stripped,
	 * and hasAutoconnect compares with plain equals, so a lookup with the quoted form would not
	 * match.
	 */
	public static void storeAutoconnect(final Context context, final String ssid, final SecurityType security) {
		if (ssid != null && security != null) {
			final NetworksNoAutoconnect entity = new NetworksNoAutoconnect();

			entity.ssid = NetworkUtils.stripQuotes(ssid);
			entity.networkType = security;
			StoredLocation location = LocationTracker.getStoredLocation();
			entity.location = location == null ? null : location.geolocation;
			CacheManager.getInstance(context).getStore(NetworksNoAutoconnect.class).insert(entity);
		}
	}

	public static boolean hasAutoconnect(final Context context, final String ssid, final SecurityType security, final Geolocation location) {
		if (ssid != null && security != null) {
			// The filter records a hit in its matched field while the store walks the entries, and
			// the answer is read from that field afterwards.
			final AutoconnectFilter filter = new AutoconnectFilter(ssid, security, location);
			CacheManager.getInstance(context).getStore(NetworksNoAutoconnect.class).setIndexFilter(filter).removeLast();
			return filter.matched;
		} else return false;
	}

	public static void removeAutoconnect(final Context context, final String ssid, final SecurityType security) {
		// The current position is taken once, before the filter runs, so every entry is measured
		// against the same point.
		StoredLocation storedLocation = LocationTracker.getStoredLocation();
		final Geolocation location = storedLocation == null ? null : storedLocation.geolocation;
		CacheManager.getInstance(context).getStore(NetworksNoAutoconnect.class)
			.setItemFilter(entry -> {
				final NetworksNoAutoconnect entity = (NetworksNoAutoconnect) entry;
				// entries within 300 m of the current position count as the same place
				boolean status = true;
				if (location != null && entity.location != null) {
					// Strict less-than: an entry 299.9 away counts as the same place and is
					// selected, while one exactly 300.0 away is not.
					if (!entity.ssid.equals(ssid) || entity.networkType != security || !(GeoMath.distance(location, entity.location) < 300.0)) {
						status = false;
					}
				} else {
					if (!entity.ssid.equals(ssid) || entity.networkType != security) {
						status = false;
					}
				}
				return status;
			}).removeUpTo(Integer.MAX_VALUE);
	}

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		NetworksNoAutoconnect other = (NetworksNoAutoconnect) another;
		// Same SSID and type give EQUAL when either side lacks a location; otherwise the distance
		// decides, so 120 gives EQUAL and 450 gives DIFFERENT.
		if (ssid.equals(other.ssid) && networkType == other.networkType) {
			if (location == null || other.location == null)
				return Cacheable.ComparisonResult.EQUAL;
			else
				return GeoMath.distance(location, other.location) < 300.0 ? Cacheable.ComparisonResult.EQUAL : Cacheable.ComparisonResult.DIFFERENT;
		} else return Cacheable.ComparisonResult.DIFFERENT;
	}

	@Override
	public final void readEntry(final Kryo kryo, final Input input, final int cacheVersionForEntry) {
		// Version 3 records hold only the SSID and the security ordinal, with no location, so
		// location is set to null. For any other version the fields are left untouched.
		if (cacheVersionForEntry == 3) {
			ssid = input.readString();
			// The security type is stored as its enum ordinal, so reordering the SecurityType
			// constants would change what stored entries decode to.
			networkType = SecurityType.values()[input.readInt(true)];
			location = null;
		}
	}

	@Override
	public final boolean accepts(final int cacheVersion) {
		return (cacheVersion == 3);
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		ssid = input.readString();
		networkType = SecurityType.values()[input.readInt(true)];
		// Location is read behind a null marker, mirroring writeObjectOrNull in write; the three
		// reads must stay in the same order as the writes.
		location = kryo.readObjectOrNull(input, Geolocation.class);
	}

	@Override
	public String toString() {
		return ssid + " " + networkType;
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeString(ssid);
		output.writeInt(networkType.ordinal(), true);
		kryo.writeObjectOrNull(output, location, Geolocation.class);
	}

	private final static class AutoconnectFilter implements IndexedFilter {
		boolean matched;
		private final Geolocation location;
		private final String ssid;
		private final SecurityType networkType;

		public AutoconnectFilter(final String ssid, final SecurityType security, final Geolocation location) {
			this.ssid = ssid;
			networkType = security;
			this.location = location;
		}

		@Override
		public final boolean accept(final int potentionalIndex, final Cacheable entityToCheck) {
			NetworksNoAutoconnect other = (NetworksNoAutoconnect) entityToCheck;
			if (other.ssid.equals(ssid) && other.networkType == networkType) {
				if (location == null || other.location == null || GeoMath.distance(location, other.location) < 300.0) {
					matched = true;
				}
			}
			// Once matched is set it is never cleared, so accept returns true for the matching
			// entry and for every entry checked after it.
			return matched;
		}
	}
}
