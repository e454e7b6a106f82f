/*
 * Rx action that hands each emitted venue list to the picker adapter and redraws it.
 */
package me.dorrera.androidApp;

import rx.functions.Action1;

import java.util.Collections;
import java.util.List;

final class AdapterRefreshCallback implements Action1<Object>
{
    private final VenuePickerAdapter adapter;

    AdapterRefreshCallback(VenuePickerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void call(Object o)
    {
        VenuePickerAdapter adapter = this.adapter;
        List venues = (List) o;
        // A null emission becomes an empty list, so the adapter still shows its home and
        // attribution rows.
        adapter.venues = venues == null ? Collections.emptyList() : venues;
        adapter.notifyDataSetChanged();
    }
}
