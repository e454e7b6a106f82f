/*
 * Click listener that forwards any view click to its DualButtonConfig's onSecondaryClick; the
 * clicked view is ignored.
 */
package me.dorrera.androidApp;

import android.view.View;

final class SecondaryButtonClickListener implements View.OnClickListener
{
    private final DualButtonConfig controller;

    SecondaryButtonClickListener(DualButtonConfig controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v)
    {
        controller.onSecondaryClick();
    }
}
