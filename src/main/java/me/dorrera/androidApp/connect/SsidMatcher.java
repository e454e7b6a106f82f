package me.dorrera.androidApp.connect;

import me.dorrera.androidApp.cache.CacheableFilter;
import me.dorrera.androidApp.requests.data.ReportPwd;
import me.dorrera.processing.Cacheable;

/**
 * {@link CacheableFilter} to find existing {@link ReportPwd} entries for a BSSID
 *
 */
final class SsidMatcher implements CacheableFilter {
    private final String ssid;

    /**
     * The field named ssid holds the BSSID reportPassword passes in. Entries match on their bssid.
     */
    SsidMatcher(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public final boolean accept(final Cacheable cacheable) {
        final ReportPwd cached = (ReportPwd) cacheable;
        return cached.bssid.equals(ssid);
    }
}
