/*
 * Passes each new checked state of a compound button straight to the validate dialog's
 * setShareInfoVisible, with no other handling.
 */
package me.dorrera.androidApp;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private final ConnectValidateDialog dialog;

    CheckedChangeListener(ConnectValidateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        dialog.setShareInfoVisible(isChecked);
    }
}
