/*
 * An immutable record of one Wi-Fi update: its type, its connection event and its network list.
 * Only the list is public, and toString summarises the type and list size.
 */
package me.dorrera.androidApp.util;

import java.util.List;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.connection.model.ConnectionEvent;

public final class WifiUpdate {
	private final WifiUpdateManager.UpdateType type;
	private final ConnectionEvent connection;
	public final List<NetworkItem> networks;

	public WifiUpdate(WifiUpdateManager.UpdateType type, ConnectionEvent connection, List<NetworkItem> networks) {
		this.type = type;
		this.connection = connection;
		this.networks = networks;
	}

	@Override
	public final String toString() {
		// Example: a scan update with 5 networks prints "update UPDATE_SCAN has 5 networks". With
		// a null list, only "update UPDATE_SCAN" is printed.
		return "update " + type + (networks != null ? " has " + networks.size() + " networks" : "");
	}
}
