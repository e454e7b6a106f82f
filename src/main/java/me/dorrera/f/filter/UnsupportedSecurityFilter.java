package me.dorrera.f.filter;

import me.dorrera.settings.NetworkFilter;
import me.dorrera.settings.SdkSettings;
import me.dorrera.f.model.NetworkItem;

/**
 * A model for filtering networks using security levels that we do not support.
 */
public final class UnsupportedSecurityFilter implements NetworkFilter {
    @Override
    public final boolean shouldExclude(NetworkItem network) {
        // The network and its security must be non-null.
        return !SdkSettings.supportsSecurity(network.security.type);
    }
}
