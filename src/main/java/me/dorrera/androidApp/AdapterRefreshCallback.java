package me.dorrera.androidApp;

import java.util.Collections;
import java.util.List;

final class AdapterRefreshCallback implements f.c.b_2
{
    private final VenuePickerAdapter adapter;

    AdapterRefreshCallback(VenuePickerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void a(Object o)
    {
        VenuePickerAdapter adapter = this.adapter;
        List venues = (List) o;
        // A null result is stored as an empty list, leaving only the home and attribution rows.
        adapter.venues = venues == null ? Collections.emptyList() : venues;
        adapter.a.b();
    }
}
