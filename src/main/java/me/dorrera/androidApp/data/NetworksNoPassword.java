/*
 * Stores bare SSIDs in a cache store and tests whether a given SSID is present. storePassword
 * inserts the SSID exactly as given, with no quote stripping and no null check. hasPassword walks
 * the store with a PasswordFilter and returns its matched flag. Both compare and the filter use
 * exact string equality of the SSID.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.processing.Cacheable;

public class NetworksNoPassword implements Cacheable {
	public static void storePassword(final Context context, final String ssid) {
		final NetworksNoPassword entity = new NetworksNoPassword();

		entity.ssid = ssid;
		CacheManager.getInstance(context).getStore(NetworksNoPassword.class).insert(entity);
	}

	@SuppressWarnings("unused")
	protected NetworksNoPassword() {} // for kryo
	String ssid;

	/**
	 * A null SSID answers false without querying the store.
	 */
	public static boolean hasPassword(final Context context, final String ssid) {
		if (ssid == null) return false;
		else {
			final PasswordFilter filter = new PasswordFilter(ssid);
			CacheManager.getInstance(context).getStore(NetworksNoPassword.class).setIndexFilter(filter).removeLast();
			return filter.matched;
		}
	}

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		final NetworksNoPassword other = (NetworksNoPassword) another;
		// Only the SSID decides equality, so two entries for the same name are the same entry
		// here.
		if (ssid.equals(other.ssid)) return Cacheable.ComparisonResult.EQUAL;
		else return Cacheable.ComparisonResult.DIFFERENT;
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		ssid = input.readString();
	}

	@Override
	public String toString() {
		return ssid;
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeString(ssid);
	}

	private final static class PasswordFilter implements IndexedFilter {
		boolean matched;
		private final String ssid;

		public PasswordFilter(final String ssid) {
			this.ssid = ssid;
		}

		@Override
		public final boolean accept(final int potentionalIndex, final Cacheable entityToCheck) {
			final NetworksNoPassword other = (NetworksNoPassword) entityToCheck;
			if (other.ssid.equals(ssid)) {
				matched = true;
			}
			// matched stays true once set, so every entry after the first hit is accepted too.
			return matched;
		}
	}
}
