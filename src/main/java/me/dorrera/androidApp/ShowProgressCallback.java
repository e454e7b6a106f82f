/*
 * Runs on subscription to the venue search and shows the spinner and progress text, with the
 * search button hidden.
 */
package me.dorrera.androidApp;

import rx.functions.Action0;

final class ShowProgressCallback implements Action0
{
    private final PlacePickerPage page;

    ShowProgressCallback(PlacePickerPage page)
    {
        this.page = page;
    }

    @Override
    public final void call()
    {
        page.showMessage(R.string.connect_place_picker_progress, true, false);
    }
}
