/*
 * Shows the given toast through OnboardingActivity.showToast once the dialog it listens to is
 * dismissed, so the toast appears only after the dialog has closed.
 */
package me.dorrera.androidApp;

import android.content.DialogInterface;
import android.widget.Toast;

final class ToastDismissListener implements DialogInterface.OnDismissListener {
    private final Toast toast;

    ToastDismissListener(Toast toast) {
        this.toast = toast;
    }

    public final void onDismiss(DialogInterface dialog) {
        OnboardingActivity.showToast(this.toast);
    }
}
