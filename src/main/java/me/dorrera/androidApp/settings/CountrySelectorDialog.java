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

import n.p.c.l_2;
import n.v.g_2;

public final class CountrySelectorDialog extends BaseLayoutDialog {

    public final CountryAdapter adapter;

    public int defaultTextColor;
    public int selectedTextColor;

    public static final List<Locale> sortedCountries;

    static {
        Locale[] availableLocales = Locale.getAvailableLocales();

        Set seen = new HashSet();
        Collection distinctLocales = new ArrayList();

        for (Locale locale : availableLocales) {
            if (seen.add(locale.getCountry())) {
                distinctLocales.add(locale);
            }
        }

        // keep only plain two-letter country locales without variant, script or extensions
        Collection countryLocales = new ArrayList();
        for (Object element : distinctLocales) {
            Locale locale = (Locale) element;
            if (locale.getCountry().length() == 2
                    && !Objects.equals(locale.getCountry(), "")
                    && !Objects.equals(locale.getCountry(), "")
                    && (locale.getVariant() == null || g_2.h(locale.getVariant()))
                    && (Build.VERSION.SDK_INT < 21 || locale.getScript() == null || g_2.h(locale.getScript()))
                    && (Build.VERSION.SDK_INT < 26 || !locale.hasExtensions())) {
                countryLocales.add(locale);
            }
        }

        sortedCountries = n.m.b.h(countryLocales,
                new Comparator() {
                    @Override public final int compare(Object t, Object t2) {
                        Locale first = (Locale) t;
                        String s1 = first.getDisplayCountry();
                        Locale second = (Locale) t2;
                        return l.c.z.a.h(s1, second.getDisplayCountry());
                    }
                }
        );
    }

    public static final n.t.g_2[] delegatedProperties = new n.t.g_2[]{new l_2(CountryAdapter.class, "initialCountry", "getInitialCountry()Ljava/lang/String;", 0)};

    public HashMap viewCache;
    @Override public void onUserPublicLoaded(UserPublic userPublic) {
        this.adapter.initialCountryDelegate.a(this.adapter, delegatedProperties[0], userPublic.getCountry());
    }

    public View findCachedView(int id) {
        HashMap hashMap = viewCache;
        if (hashMap == null) {
            hashMap = new HashMap();
            viewCache = hashMap;
        }

        View view;
        if ((view = (View) hashMap.get(id)) == null) {
            view = M;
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

    @Override public void K0(View view, Bundle savedInstanceState) {
        super.K0(view, savedInstanceState);

        Context context = view.getContext();
        defaultTextColor = ResourceUtils.getColorInt(context, R.color.color_on_primary);

        Context context2 = view.getContext();
        selectedTextColor = ResourceUtils.getColorInt(context2, R.color.color_secondary);

        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.country_selector_rv);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override public void clearViewCache() {
        HashMap map = viewCache;
        if (map != null) map.clear();
    }

    @Override public View getRecyclerView() { return (RecyclerView) findCachedView(R.id.country_selector_rv); }
    @Override public View getProgressView() { return (ProgressBar) findCachedView(R.id.country_progress); }

    @Override public void s0() {
        super.s0();
        clearViewCache();
    }

    public final class CountryAdapter extends BaseRecyclerAdapter {

        public final n.q.b initialCountryDelegate;

        public final class CountryViewHolder extends ItemViewHolder implements View.OnClickListener {

            @Override public void onClick(View v) {
                Locale locale = (Locale) getItemFor(this);

                String countryCode = locale != null ? locale.getCountry() : null;
                if (countryCode != null) {
                    updateUserPublic(new UserPublic(null, null, countryCode, 3, null));
                } else {
                    final Context context;
                    if (v == null || (context = v.getContext()) == null) return;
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

        @Override public void onBindViewHolder(RecyclerView.b0 holder, Object item) {
            CountryViewHolder countryHolder = (CountryViewHolder) holder;
            Locale locale = (Locale) item;

            countryHolder.rowItem.getIconIV().setImageResource(countryHolder.rowItem.getContext().getResources().getIdentifier(
                    new StringBuilder()
                            .append("drawable/flag_")
                            .append(locale.getCountry().toLowerCase(Locale.ROOT))  // locale-independent lower case
                            .toString(),
                    null,
                    countryHolder.rowItem.getContext().getPackageName()
            ));

            countryHolder.rowItem.getPrimaryTV().setText(locale.getDisplayCountry());

            if (Objects.equals(locale.getCountry(), (String) this.initialCountryDelegate.b(this, delegatedProperties[0]))) {
                countryHolder.rowItem.getPrimaryTV().setTextColor(getDialog().selectedTextColor);
                countryHolder.g.setOnClickListener(null);

            } else {
                countryHolder.rowItem.getPrimaryTV().setTextColor(getDialog().defaultTextColor);
                countryHolder.g.setOnClickListener(countryHolder);
            }
        }

        @Override public RecyclerView.b0 onCreateViewHolder(View view) {
            return new CountryViewHolder(view);
        }

        public CountryAdapter() {
            super(R.layout.item_country, 0, 0, 6);
            this.initialCountryDelegate = new InitialCountryObservable(null, null, this);
        }
    }
}
