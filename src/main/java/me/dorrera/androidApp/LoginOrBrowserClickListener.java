/*
 * Click handler for a network card. If FreeNetworks.isPortalUrl accepts the network's hash, it
 * opens LoginActivity. Otherwise it opens BrowserActivity in captive-portal mode, with the
 * authentication title and a fixed check URL, and cancels the rating notification.
 */
package me.dorrera.androidApp;

import android.content.Intent;
import android.view.View;

import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.connection.util.FreeNetworks;

final class LoginOrBrowserClickListener implements View.OnClickListener {
    private final WifiManagerActivity activity;
    private final NetworkItem network;

    LoginOrBrowserClickListener(WifiManagerActivity activity, NetworkItem network) {
        this.activity = activity;
        this.network = network;
    }

    @Override
    public final void onClick(View view) {
        WifiManagerActivity wifiManagerActivity = activity;
        Intent intent;
        // The hash may have been filled from the cached redirect by
        // NetworkListAdapter.updateNetworks, which replaces a null hash.
        if (FreeNetworks.isPortalUrl(network.hash)) {
            intent = new Intent(wifiManagerActivity, LoginActivity.class);
            intent.putExtra("login_dorrera", true);
        } else {
            intent = new Intent(wifiManagerActivity, BrowserActivity.class);
            intent.putExtra("browser_title", wifiManagerActivity.getString(R.string.manager_browser_authentication));
            intent.putExtra("browser_url", "http://ping.captive-check.example/v2/");
            intent.putExtra("browser_cptv_mode", true);
            // Only the browser path cancels the rating notification; the login path leaves it.
            NotificationHelper.getInstance(wifiManagerActivity.getApplicationContext()).cancelRating();
        }
        wifiManagerActivity.startActivity(intent);
    }
}
