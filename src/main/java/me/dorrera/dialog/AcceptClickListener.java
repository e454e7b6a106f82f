/*
 * Stores a positive consent answer when the dialog's accept button is pressed. It marks the user
 * as having answered with an opt-in and turns on the shared controller if one is set. It then
 * sends an accept consent request stamped with the current time and advertising id, and saves the
 * auto-connect choice given at construction.
 */
package me.dorrera.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import me.dorrera.api.AdConsentRequest;
import me.dorrera.cache.ServiceHolder;
import me.dorrera.settings.SdkIdentity;
import me.dorrera.settings.SdkSettings;

public final class AcceptClickListener implements DialogInterface.OnClickListener {

    final Activity activity;
    final boolean autoConnect;

    public AcceptClickListener(final Activity activity, final boolean autoConnect) {
        this.activity = activity;
        this.autoConnect = autoConnect;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {

        SdkSettings.setUserOptedIn();
        SdkSettings.setOptInResponse(true);

        if (ServiceHolder.controller != null)
            ServiceHolder.controller.setEnabled(true);

        new AdConsentRequest(this.activity, System.currentTimeMillis(), SdkIdentity.getAdsId()).accept();

        SdkSettings.setAutoConnectPref(this.activity, this.autoConnect);
    }
}
