/*
 * Click listener that forwards any view click to its DualButtonConfig's onPrimaryClick; the
 * clicked view is ignored.
 */
package me.dorrera.androidApp;

import android.view.View;

final class PrimaryButtonClickListener implements View.OnClickListener
{
    private final DualButtonConfig controller;

    PrimaryButtonClickListener(DualButtonConfig controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v)
    {
        controller.onPrimaryClick();
    }
}
