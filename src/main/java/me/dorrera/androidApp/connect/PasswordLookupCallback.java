package me.dorrera.androidApp.connect;

import me.dorrera.androidApp.system.SharedNetworksManager;

/**
 * {@link SharedNetworksManager.PasswordCallback} that configures the network with the decrypted password
 *
 */
final class PasswordLookupCallback implements SharedNetworksManager.PasswordCallback {
    private final CaptivePortalCheck owner;
    private final SharedNetworksManager.LookupResult entry;
    private final int networkId;

    PasswordLookupCallback(CaptivePortalCheck owner, SharedNetworksManager.LookupResult entry, int networkId) {
        this.owner = owner;
        this.entry = entry;
        this.networkId = networkId;
    }

    @Override
    public final void onPasswordDecrypted(String plain) {
        //process decrypted password
        Object[] arr = {plain, entry.valid};

        // Stores the plaintext and its validity flag for recordTestResult. networkId is the
        // existing configuration's id, or -1 to add a new one.
        owner.testState.key = plain;
        owner.testState.valid = entry.valid;
        //with the now decrypted plaintext configure the network
        owner.configureNetwork(plain, networkId, owner.target);
    }
}
