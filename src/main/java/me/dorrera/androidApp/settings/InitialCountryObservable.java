/*
 * Observable holder for the adapter's initial country. Every assignment calls
 * notifyDataSetChanged, so rows rebind with the new highlight. The vetoer argument is accepted but
 * never stored.
 */
package me.dorrera.androidApp.settings;

import kotlin.properties.ObservableProperty;
import kotlin.reflect.KProperty;

public final class InitialCountryObservable extends ObservableProperty {
    public final CountrySelectorDialog.CountryAdapter countryAdapter;

    @Override protected void afterChange(KProperty property, Object oldValue, Object newValue) {
        // rebind all rows so the highlighted country follows the new value
        countryAdapter.notifyDataSetChanged();
    }

    public InitialCountryObservable(Object defaultValue, Object beforeChangeVetoer, CountrySelectorDialog.CountryAdapter countryAdapter) {
        super(defaultValue);
        this.countryAdapter = countryAdapter;
    }
}
