/*
 * Stores a negative consent answer when the decline view is clicked. It follows the accept path,
 * but with a false opt-in response, a disabled controller and a revoke request, then saves the
 * auto-connect choice.
 */
package me.dorrera.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import me.dorrera.api.AdConsentRequest;
import me.dorrera.cache.ServiceHolder;
import me.dorrera.settings.SdkIdentity;
import me.dorrera.settings.SdkSettings;

public final class DeclineClickListener implements View.OnClickListener {

    final Activity activity;
    final boolean autoConnect;
    final AlertDialog dialog;

    public DeclineClickListener(final Activity activity, final boolean autoConnect, final AlertDialog dialog) {
        this.activity = activity;
        this.autoConnect = autoConnect;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {

        SdkSettings.setUserOptedIn();
        SdkSettings.setOptInResponse(false);

        if (ServiceHolder.controller != null)
            ServiceHolder.controller.setEnabled(false);

        new AdConsentRequest(this.activity, System.currentTimeMillis(), SdkIdentity.getAdsId()).revoke();

        SdkSettings.setAutoConnectPref(this.activity, this.autoConnect);

        // A plain View click does not close an AlertDialog, so the dialog is dismissed here after
        // the answer is stored.
        this.dialog.dismiss();

    }
}
