/*
 * Decides whether a scanned network is excluded by looking up its stored captive-network record by
 * BSSID and checking how long ago that record was stamped. A record with data blocks the network
 * for protection − 1 days. A record without data blocks it only when the signal is weak, a check
 * waived from level 5 up, and an enabled record also needs to be inside a time window that grows
 * with its level. Unsecured records below level 5 never block, and each exclusion is logged.
 */
package me.dorrera.f.filter;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import me.dorrera.database.CaptiveNetworkDao;
import me.dorrera.database.NetworkInfo2;
import me.dorrera.logging.Logger;
import me.dorrera.settings.ConnectionSelector;
import me.dorrera.settings.NetworkFilter;
import me.dorrera.f.model.NetworkItem;

/**
 * Filters networks whose stored blacklist entry is still active.
 */
public final class BlacklistFilter implements NetworkFilter {
    private Context context;

    public BlacklistFilter(Context context) {
        if (context == null) throw new NullPointerException();
        this.context = context;
    }

    @Override
    public final boolean shouldExclude(NetworkItem network) {
        // Stays false for a null network or BSSID, so no lookup or log happens then.
        boolean blacklisted = false;

        if (network != null && network.bssid != null) {
            NetworkInfo2 networkInfo = CaptiveNetworkDao.findByBssid(context, network.bssid);

            // Unsecured entries below protection level 5 are never filtered
            if (networkInfo != null && networkInfo.protection < 5 && !networkInfo.secured) {
                return false;
            }

            // The record must belong to this exact BSSID; a missing record, or one with another
            // BSSID, leaves the result false.
            if (networkInfo != null && networkInfo.bssid != null && networkInfo.bssid.equals(network.bssid)) {
                // With data, protection 3 stamped at time t blocks until t + 2 days. Once that has
                // passed the else branch cannot block either, because it repeats the same time
                // test for records with data.
                if (networkInfo.hasData && System.currentTimeMillis() < networkInfo.timestamp + TimeUnit.DAYS.toMillis(networkInfo.protection - 1)) {
                    blacklisted = true;
                } else if (!(networkInfo.enabled && networkInfo.protection == 0 && !networkInfo.secured || !networkInfo.enabled && networkInfo.hasData && networkInfo.protection < 2)
                        && (!networkInfo.hasData || System.currentTimeMillis() < networkInfo.timestamp + TimeUnit.DAYS.toMillis(networkInfo.protection - 1))
                        && (networkInfo.hasData || networkInfo.protection >= 5 || network.rssi < networkInfo.rank - ConnectionSelector.switchMargin)
                        && (networkInfo.hasData || !networkInfo.enabled || networkInfo.protection != 1 || System.currentTimeMillis() <= networkInfo.timestamp + TimeUnit.SECONDS.toMillis(20))
                        && (networkInfo.hasData || !networkInfo.enabled || networkInfo.protection != 2 || System.currentTimeMillis() <= networkInfo.timestamp + TimeUnit.SECONDS.toMillis(40))
                        && (networkInfo.hasData || !networkInfo.enabled || networkInfo.protection < 3 || networkInfo.protection >= 5 || System.currentTimeMillis() <= networkInfo.timestamp + TimeUnit.MINUTES.toMillis((networkInfo.protection - 2) * 5))
                        && (networkInfo.hasData || !networkInfo.enabled || networkInfo.protection < 5 || networkInfo.protection >= 7 || System.currentTimeMillis() <= networkInfo.timestamp + TimeUnit.MINUTES.toMillis((networkInfo.protection - 3) * 10))
                        && (networkInfo.hasData || !networkInfo.enabled || networkInfo.protection < 7 || networkInfo.protection >= 9 || System.currentTimeMillis() <= networkInfo.timestamp + TimeUnit.HOURS.toMillis(networkInfo.protection - 5))
                        && (networkInfo.hasData || !networkInfo.enabled || networkInfo.protection < 9 || networkInfo.protection >= 11 || System.currentTimeMillis() <= networkInfo.timestamp + TimeUnit.DAYS.toMillis(1))
                        && (networkInfo.hasData || !networkInfo.enabled || networkInfo.protection < 11 || System.currentTimeMillis() <= networkInfo.timestamp + TimeUnit.DAYS.toMillis(7))) {
                    // Reached for records without data. Enabled records use windows by level: 1 →
                    // 20 s, 2 → 40 s, 3 and 4 → (p − 2) × 5 min, 5 and 6 → (p − 3) × 10 min, 7 and
                    // 8 → p − 5 hours, 9 and 10 → 1 day, 11 and up → 7 days; e.g. p = 5 gives 20
                    // minutes.
                    blacklisted = true;
                }
            }

            if (blacklisted) Logger.info("BlacklistFilter", "Network: " + network.ssid + " - " + network.bssid + " filtered by BlackList");
        }

        return blacklisted;
    }
}
