/*
 * Turns Wi-Fi on when the bound view is clicked, reaching the system WifiManager through the
 * ConnectionManager instance obtained for the activity.
 */
package me.dorrera.androidApp;

import android.net.wifi.WifiManager;
import android.view.View;

import me.dorrera.connection.ConnectionManager;

final class EnableWifiClickListener implements View.OnClickListener {
	
	private final MyNetworksActivity activity;

	EnableWifiClickListener(MyNetworksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		WifiManager manager = ConnectionManager.getInstance(activity).getWifiManager();
		
		manager.setWifiEnabled(true);
	}

}
