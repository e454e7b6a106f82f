package me.dorrera.androidApp.connect;

import me.dorrera.androidApp.cache.CacheableFilter;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.requests.data.ReportPwd;
import me.dorrera.processing.Cacheable;

/**
 * {@link CacheableFilter} for removing the "wrong_password" {@link ReportPwd} items from the cache,
 * after the network {@link NetworkItem} was successfully tested
 *
 */
final class WrongPasswordMatcher implements CacheableFilter {
    private final NetworkItem target;

    WrongPasswordMatcher(NetworkItem target) {
        this.target = target;
    }

    @Override
    public final boolean accept(final Cacheable cacheable) {
        final ReportPwd reportPwd = (ReportPwd) cacheable;
        // Accepts entries whose bssid equals the target's bssid and whose ssid field equals the
        // literal "wrong_password". Every match is removed.
        return reportPwd.bssid.equals(this.target.bssid) && reportPwd.ssid.equals("wrong_password");
    }
}
