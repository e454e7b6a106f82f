/*
 * Records SSIDs together with the time they were stored and answers whether one was stored within
 * the last 30 seconds. storeRecentPassword stamps each entry with the current wall-clock time.
 * hasRecentPassword runs a RecentPasswordFilter through the store, which checks both the SSID and
 * the age, and returns its matched flag. compare looks at the SSID only, not the timestamp.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.processing.Cacheable;

public class NetworksWithPasswordNoPosition implements Cacheable {
	/**
	 * 30 seconds, that is 30000 ms; an entry stamped at time t stays recent until t + 30000.
	 */
	private static final long maxAgeMillis = TimeUnit.SECONDS.toMillis(30);

	public static void storeRecentPassword(final Context context, final String ssid) {
		final NetworksWithPasswordNoPosition entity = new NetworksWithPasswordNoPosition();
		entity.ssid = ssid;
		entity.timestamp = System.currentTimeMillis();
		CacheManager.getInstance(context).getStore(NetworksWithPasswordNoPosition.class).insert(entity);
	}

	@SuppressWarnings("unused")
	protected NetworksWithPasswordNoPosition() {} // for kryo
	String ssid;

	private long timestamp;

	public static boolean hasRecentPassword(final Context context, final String ssid) {
		// A null SSID answers false without querying the store.
		if (ssid == null) return false;
		else {
			final RecentPasswordFilter filter = new RecentPasswordFilter(ssid);
			CacheManager.getInstance(context).getStore(NetworksWithPasswordNoPosition.class).setIndexFilter(filter).removeLast();
			return filter.matched;
		}
	}

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		final NetworksWithPasswordNoPosition other = (NetworksWithPasswordNoPosition) another;
		if (ssid.equals(other.ssid)) return Cacheable.ComparisonResult.EQUAL;
		else return Cacheable.ComparisonResult.DIFFERENT;
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		ssid = input.readString();
		// The timestamp uses the fixed-width long form here and in write, and the two must agree.
		timestamp = input.readLong();
	}

	@Override
	public String toString() {
		return ssid;
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeString(ssid);
		output.writeLong(timestamp);
	}

	private final static class RecentPasswordFilter implements IndexedFilter {
		boolean matched;
		private int position;
		private final String ssid;

		public RecentPasswordFilter(final String ssid) {
			this.ssid = ssid;
		}

		@Override
		public final boolean accept(final int potentionalIndex, final Cacheable entityToCheck) {
			final NetworksWithPasswordNoPosition other = (NetworksWithPasswordNoPosition) entityToCheck;
			// Strict comparison: an entry stored at 1000 ms still counts at 30999 and stops
			// counting at 31000. The check reads the wall clock, so a clock change shifts the
			// window.
			if (other.ssid.equals(ssid) && (System.currentTimeMillis() < (other.timestamp + maxAgeMillis))) {
				matched = true;
				position = potentionalIndex;
			}
			// Once matched is set it stays set, so later entries are accepted whatever their SSID
			// or age.
			return matched;
		}
	}
}
