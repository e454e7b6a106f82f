/*
 * retryWhen handler for the venue search: it ignores the error stream and returns clicks on the
 * page's search button, so each click resubscribes the search.
 */
package me.dorrera.androidApp;

import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;
import rx.functions.Func1;

final class SearchButtonClickFunc implements Func1<Observable<? extends Throwable>, Observable<?>>
{
    private final PlacePickerPage page;

    SearchButtonClickFunc(PlacePickerPage page)
    {
        this.page = page;
    }

    @Override
    public final Observable<?> call(Observable<? extends Throwable> errors)
    {
        return RxView.clicks(page.searchButton);
    }
}
