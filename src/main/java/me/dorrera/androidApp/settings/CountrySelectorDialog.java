/*
 * Shows a list of countries and saves the one the user taps as their country. The list is built
 * once per class load from the platform's locales: duplicates by country, script and variant are
 * removed, then only plain two-letter country locales are kept, sorted by display name. The
 * adapter marks the user's current country, passed in through bindUser, with the secondary color
 * and disables clicks on that row. Views are looked up through a per-dialog cache that is cleared
 * when the view is destroyed.
 */
package me.dorrera.androidApp.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.shared.core.dialog.BaseLayoutDialog;
import app.shared.core.extensions.ResourceUtils;
import app.shared.core.holder.ItemViewHolder;
import app.shared.core.util.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.models.firestore.UserPublic;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class CountrySelectorDialog extends BaseLayoutDialog {

    /**
     * Built in the constructor, so it outlives view recreation and keeps the country last set by
     * bindUser.
     */
    public final CountryAdapter adapter;

    /**
     * Both colors stay 0 until onViewCreated runs. The adapter reads them when binding rows, so
     * rows must not be bound earlier.
     */
    public int defaultTextColor;
    public int selectedTextColor;

    /**
     * Shared by every dialog instance. Display names come from the default locale at class load,
     * so a later language change does not re-sort or rename them.
     */
    public static final List<Locale> sortedCountries;

    static {
        Locale[] availableLocales = Locale.getAvailableLocales();

        Set seen = new HashSet();
        Collection distinctLocales = new ArrayList();

        // A locale with a script or variant, which the filter below drops, must not hide a plain
        // locale of the same country.
        for (Locale locale : availableLocales) {
            // For example, en_US and es_US both give the key "US", so only the first of them in
            // platform order is kept, and each country appears once.
            if (seen.add(locale.getCountry() + locale.getScript() + locale.getVariant())) {
                distinctLocales.add(locale);
            }
        }

        // keep only plain two-letter country locales without variant, script or extensions
        Collection countryLocales = new ArrayList();
        for (Object element : distinctLocales) {
            Locale locale = (Locale) element;
            // The length check drops empty countries and three-digit region codes such as "419".
            // The script and extension checks are skipped below the API levels in their guards.
            if (locale.getCountry().length() == 2
                    && !Objects.equals(locale.getCountry(), "")
                    && !Objects.equals(locale.getCountry(), "")
                    && (locale.getVariant() == null || StringsKt.isBlank(locale.getVariant()))
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || locale.getScript() == null || StringsKt.isBlank(locale.getScript()))
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !locale.hasExtensions())) {
                countryLocales.add(locale);
            }
        }

        sortedCountries = CollectionsKt.sortedWith(countryLocales,
                new Comparator() {
                    @Override public final int compare(Object t, Object t2) {
                        Locale first = (Locale) t;
                        String s1 = first.getDisplayCountry();
                        Locale second = (Locale) t2;
                        // compareValues orders a null name before any non-null one instead of
                        // throwing.
                        return ComparisonsKt.compareValues(s1, second.getDisplayCountry());
                    }
                }
        );
    }

    /**
     * Property reference passed as the KProperty argument whenever the adapter's initialCountry
     * delegate is read or written.
     */
    public static final KProperty[] delegatedProperties = new KProperty[]{new MutablePropertyReference1Impl(CountryAdapter.class, "initialCountry", "getInitialCountry()Ljava/lang/String;", 0)};

    public HashMap viewCache;
    @Override public void bindUser(UserPublic userPublic) {
        // Writing through the delegate fires InitialCountryObservable.afterChange, which rebinds
        // every row so the highlight moves.
        this.adapter.initialCountryDelegate.setValue(this.adapter, delegatedProperties[0], userPublic.getCountry());
    }

    /**
     * Returns null, without caching, while the dialog has no view. A found view is cached by id
     * until clearViewCache empties the map.
     */
    public View findCachedView(int id) {
        HashMap hashMap = viewCache;
        if (hashMap == null) {
            hashMap = new HashMap();
            viewCache = hashMap;
        }

        View view;
        if ((view = (View) hashMap.get(id)) == null) {
            view = getView();
            if (view == null) return null;

            view = view.findViewById(id);
            hashMap.put(id, view);
        }
        return view;
    }

    public CountrySelectorDialog() {
        super(R.layout.dialog_country_selector);

        CountryAdapter countryAdapter = new CountryAdapter();
        countryAdapter.setItems(sortedCountries);
        adapter = countryAdapter;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        defaultTextColor = ResourceUtils.getColorInt(context, R.color.color_on_primary);

        selectedTextColor = ResourceUtils.getColorInt(context, R.color.color_secondary);

        // The layout must contain this RecyclerView, or the calls below fail on null.
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.country_selector_rv);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override public void clearViewCache() {
        HashMap map = viewCache;
        if (map != null) map.clear();
    }

    @Override public View getContentView() { return (RecyclerView) findCachedView(R.id.country_selector_rv); }
    @Override public View getProgressBar() { return (ProgressBar) findCachedView(R.id.country_progress); }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache so a recreated view never gets views from the destroyed one.
        clearViewCache();
    }

    public final class CountryAdapter extends BaseRecyclerAdapter {

        public final ReadWriteProperty initialCountryDelegate;

        public final class CountryViewHolder extends ItemViewHolder implements View.OnClickListener {

            @Override public void onClick(View v) {
                // Resolves this holder's current position to its locale item.
                Locale locale = (Locale) getItemFor(this);

                String countryCode = locale != null ? locale.getCountry() : null;
                if (countryCode != null) {
                    saveUser(new UserPublic("", null, countryCode));
                } else {
                    final Context context;
                    // Without a context the failure is silently ignored, since the toast needs
                    // one.
                    if (v == null || (context = v.getContext()) == null) return;
                    // A missing locale or country code leaves the user's data unchanged and only
                    // shows the error toast.
                    ResourceUtils.toast(context, R.string.something_went_wrong);
                }
            }

            public CountryViewHolder(View view) {
                super(view);
            }
        }

        private final CountrySelectorDialog getDialog() {
            return CountrySelectorDialog.this;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
            CountryViewHolder countryHolder = (CountryViewHolder) holder;
            Locale locale = (Locale) item;

            // For country "GB" the lookup name is "drawable/flag_gb". getIdentifier returns 0 when
            // no such drawable exists.
            countryHolder.rowItem.getIconIV().setImageResource(countryHolder.rowItem.getContext().getResources().getIdentifier(
                    new StringBuilder()
                            .append("drawable/flag_")
                            .append(locale.getCountry().toLowerCase(Locale.ROOT))  // locale-independent lower case
                            .toString(),
                    null,
                    countryHolder.rowItem.getContext().getPackageName()
            ));

            countryHolder.rowItem.getPrimaryTV().setText(locale.getDisplayCountry());

            // Both branches set the color and the listener because holders are recycled. A row
            // that had the highlight must get the default color and its click back.
            if (Objects.equals(locale.getCountry(), (String) this.initialCountryDelegate.getValue(this, delegatedProperties[0]))) {
                countryHolder.rowItem.getPrimaryTV().setTextColor(getDialog().selectedTextColor);
                countryHolder.itemView.setOnClickListener(null);

            } else {
                countryHolder.rowItem.getPrimaryTV().setTextColor(getDialog().defaultTextColor);
                countryHolder.itemView.setOnClickListener(countryHolder);
            }
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(View view) {
            return new CountryViewHolder(view);
        }

        public CountryAdapter() {
            super(R.layout.item_country);
            // The initial country starts as null, so no row is highlighted until bindUser sets
            // one.
            this.initialCountryDelegate = new InitialCountryObservable(null, null, this);
        }
    }
}
