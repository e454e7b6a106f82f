package me.dorrera.androidApp;

/**
 * Shows the progress message, without the search button.
 */
final class ShowProgressCallback implements f.c.a_2
{
    private final PlacePickerPage page;

    ShowProgressCallback(PlacePickerPage page)
    {
        this.page = page;
    }

    @Override
    public final void a()
    {
        page.showMessage(R.string.connect_place_picker_progress, true, false);
    }
}
