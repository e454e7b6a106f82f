/*
 * Excludes a network with supported security when its connection log, found by BSSID, records more
 * than five failures. The back-off since the last failure must still be running, and the current
 * signal must be no stronger than the logged RSSI minus the switch difference. The back-off is 3
 * minutes times (errorTimes − 1), so six failures give 15 minutes.
 */
package me.dorrera.f.filter;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import me.dorrera.database.ConnectedNetworkDao;
import me.dorrera.database.ConnectedNetworkEntry;
import me.dorrera.logging.Logger;
import me.dorrera.settings.ConnectionSelector;
import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.NetworkItem;

/**
 * Filters networks that have repeatedly failed to connect.
 */
public final class GreylistFilter implements NetworkFilter {
    private Context context;

    public GreylistFilter(Context context) {
        if (context == null) throw new NullPointerException();
        this.context = context;
    }

    @Override
    public final boolean shouldExclude(NetworkItem network) {
        boolean greylisted = false;

        /**
         * Network is greylisted after more than five failures, until its back-off period has passed
         * or its signal is stronger than the logged one.
         */
        if (network != null && network.bssid != null && SdkSettings.supportsSecurity(network.security.type)) {

            ConnectedNetworkEntry log = ConnectedNetworkDao.findByBssid(context, network.bssid);

            // Each disjunct is a reason to let the network through; it is greylisted only when
            // none holds, e.g. a missing log, a non-positive error timestamp or a log for another
            // BSSID.
            if (!(log == null
                    || log.errorTimes <= 5
                    || log.errorTimestamp <= 0
                    || log.bssid == null
                    || !log.bssid.equals(network.bssid)
                    || (log != null && (log.errorTimes < 2 || (log.errorTimes >= 2 && System.currentTimeMillis() > log.errorTimestamp + (TimeUnit.MINUTES.toMillis(3) * (log.errorTimes - 1))) || network.rssi > log.rssi - ConnectionSelector.switchDiff)))) {
                greylisted = true;
            }
        }

        if (greylisted) Logger.info("GreylistFilter", "Network: " + network.ssid + " - " + network.bssid + " filtered by GreyList");

        return greylisted;
    }
}
