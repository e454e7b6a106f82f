/*
 * Keeps a store of networks, keyed by SSID and security type, for which notifications were
 * recorded. Static methods add an entry, test for one and remove matching ones. Adding and
 * removing take a NetworkItem and strip quotes from its SSID, while the test takes a raw SSID and
 * type and compares with equals. The test runs a NotificationFilter through the store and reads
 * its matched flag afterwards.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.connection.util.SecurityType;
import me.dorrera.processing.Cacheable;

public class NetworksNoNotification implements Cacheable {
	@SuppressWarnings("unused")
	protected NetworksNoNotification() {} // for kryo
	private String ssid;
	private SecurityType networkType;

	public static void storeNotification(final Context context, final NetworkItem network) {
		// The entry is only stored when stripping leaves a non-null SSID; the security type is
		// copied from the item as is.
		String ssid = NetworkUtils.stripQuotes(network.ssid);
		SecurityType security = network.security.securityType;
		if (ssid != null) {
			final NetworksNoNotification entity = new NetworksNoNotification();
			entity.ssid = NetworkUtils.stripQuotes(ssid);
			entity.networkType = security;
			CacheManager.getInstance(context).getStore(NetworksNoNotification.class).insert(entity);
		}
	}

	public static boolean hasNotification(final Context context, final String ssid, final SecurityType security) {
		// A null SSID answers false without touching the store.
		if (ssid == null) return false;
		else {
			final NotificationFilter filter = new NotificationFilter(ssid, security);
			CacheManager.getInstance(context).getStore(NetworksNoNotification.class).setIndexFilter(filter).removeLast();
			return filter.matched;
		}
	}

	public static void removeNotification(final Context context, final NetworkItem network) {
		final String ssid = NetworkUtils.stripQuotes(network.ssid);
		final SecurityType security = network.security.securityType;
		CacheManager.getInstance(context).getStore(NetworksNoNotification.class)
			.setItemFilter(entry -> {
				final NetworksNoNotification entity = (NetworksNoNotification) entry;
				// Selects entries equal on both the stripped SSID and the security type; with no
				// location involved, every such entry is selected.
				if (entity.ssid.equals(ssid) && entity.networkType == security) {
					return true;
				} else return false;
			}).removeUpTo(Integer.MAX_VALUE);
	}

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		NetworksNoNotification result = (NetworksNoNotification) another;
		// Equality rests on SSID and security type only, the same rule that the filter and removal
		// use.
		if (ssid.equals(result.ssid) && networkType == result.networkType)
			return ComparisonResult.EQUAL;
		else return ComparisonResult.DIFFERENT;
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		ssid = input.readString();
		// The security type is decoded from its ordinal, so it depends on the order of the
		// SecurityType constants.
		networkType = SecurityType.values()[input.readInt(true)];
	}

	@Override
	public String toString() {
		return ssid;
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeString(ssid);
		output.writeInt(networkType.ordinal(), true);
	}

	private final static class NotificationFilter implements IndexedFilter {
		boolean matched;
		private final String ssid;
		private final SecurityType networkType;

		public NotificationFilter(final String ssid, final SecurityType security) {
			this.ssid = ssid;
			networkType = security;
		}

		@Override
		public final boolean accept(final int potentionalIndex, final Cacheable entityToCheck) {
			final NetworksNoNotification other = (NetworksNoNotification) entityToCheck;
			if (other.ssid.equals(ssid) && other.networkType == networkType) {
				matched = true;
			}
			// matched is never reset, so after the first hit accept keeps returning true for later
			// entries.
			return matched;
		}
	}
}
