/*
 * Runs for each venue search result before the adapter update: an empty list shows the
 * empty-result message with no button, otherwise the list replaces the message area.
 */
package me.dorrera.androidApp;

import rx.functions.Action1;

import android.view.View;

import java.util.List;

final class VenuesLoadedCallback implements Action1<Object>
{
    private final PlacePickerPage page;

    VenuesLoadedCallback(PlacePickerPage page)
    {
        this.page = page;
    }

    @Override
    public final void call(Object o)
    {
        PlacePickerPage page = this.page;

        if (((List) o).isEmpty())
        {
            page.showMessage(R.string.connect_place_picker_empty, false, false);
        }
        else
        {
            page.messageLayout.setVisibility(View.GONE);
            page.venueList.setVisibility(View.VISIBLE);
        }
    }
}
