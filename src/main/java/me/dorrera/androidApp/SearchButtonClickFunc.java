package me.dorrera.androidApp;

/**
 * Ignores its input and returns a value built from the page's searchButton.
 */
final class SearchButtonClickFunc implements f.c.e_2
{
    private final PlacePickerPage page;

    SearchButtonClickFunc(PlacePickerPage page)
    {
        this.page = page;
    }

    @Override
    public final Object a(Object o)
    {
        return com.d.a.a.a_2.a(page.searchButton);
    }
}
