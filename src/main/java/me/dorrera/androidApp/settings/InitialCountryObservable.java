package me.dorrera.androidApp.settings;

import n.q.a;
import n.t.g_2;

public final class InitialCountryObservable extends a {
    public final CountrySelectorDialog.CountryAdapter countryAdapter;

    @Override public void c(g_2 property, Object oldValue, Object newValue) {
        // rebind all rows so the highlighted country follows the new value
        countryAdapter.a_4.b();
    }

    public InitialCountryObservable(Object defaultValue, Object beforeChangeVetoer, CountrySelectorDialog.CountryAdapter countryAdapter) {
        super(null);
        this.countryAdapter = countryAdapter;
    }
}
