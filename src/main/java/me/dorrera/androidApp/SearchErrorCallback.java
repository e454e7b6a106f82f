package me.dorrera.androidApp;

import me.dorrera.androidApp.api.RequestException;

final class SearchErrorCallback implements f.c.b_2
{
    private final PlacePickerPage page;

    SearchErrorCallback(PlacePickerPage page)
    {
        this.page = page;
    }

    @Override
    public final void a(Object o)
    {
        int messageRes;
        // Every error is cast to RequestException, so other types fail here. Offline responses get
        // the disconnected message and the rest the generic error, both with the search button
        // shown.
        RequestException exception = (RequestException) ((Throwable) o);
        if (exception.response.offline)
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
