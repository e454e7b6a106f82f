/*
 * Negative-button listener for the place picker that calls SkipButtonConfig.skip on any click,
 * whichever view was clicked.
 */
package me.dorrera.androidApp;

import android.view.View;

final class SkipButtonClickListener implements View.OnClickListener
{
    private final PlacePickerPage.SkipButtonConfig skipAction;

    SkipButtonClickListener(PlacePickerPage.SkipButtonConfig skipAction)
    {
        this.skipAction = skipAction;
    }

    @Override
    public final void onClick(View v)
    {
        skipAction.skip();
    }
}
