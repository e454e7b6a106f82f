/*
 * Error handler for the venue search that shows a disconnected or generic error message, with the
 * search button visible for another try.
 */
package me.dorrera.androidApp;

import rx.functions.Action1;

import me.dorrera.androidApp.api.RequestException;

final class SearchErrorCallback implements Action1<Throwable>
{
    private final PlacePickerPage page;

    SearchErrorCallback(PlacePickerPage page)
    {
        this.page = page;
    }

    @Override
    public final void call(Throwable error)
    {
        int messageRes;
        // Expects a RequestException; any other Throwable fails this cast.
        RequestException exception = (RequestException) error;
        if (exception.response.disconnected)
        {
            messageRes = R.string.connect_place_picker_disconnected;
        }
        else
        {
            messageRes = R.string.connect_place_picker_error;
        }

        page.showMessage(messageRes, false, true);
    }
}
