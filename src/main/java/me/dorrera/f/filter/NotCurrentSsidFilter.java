/*
 * Keeps only networks whose SSID equals the configured enterprise SSID and excludes every other
 * one.
 */
package me.dorrera.f.filter;

import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.NetworkItem;

public final class NotCurrentSsidFilter implements NetworkFilter {
    @Override
    public final boolean shouldExclude(NetworkItem network) {
        return (!network.ssid.equals(SdkSettings.getEnterpriseSsid()));
    }
}
