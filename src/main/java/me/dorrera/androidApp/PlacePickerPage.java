/*
 * Dialog step that lets the user bind the current Wi-Fi network to a nearby venue or to home, or
 * skip. onAttach starts a venue search around the location in args. The Rx chain shows progress on
 * subscribe, lets VenuesLoadedCallback switch between message and list, hands the list to the
 * adapter through AdapterRefreshCallback, and resubscribes when the search button is clicked. A
 * row click reaches onVenueSelected through the adapter, which records the binding when it can,
 * writes connect_vid into args and moves the activity to its next state; Skip does the same with a
 * null id.
 */
package me.dorrera.androidApp;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFoursquareVenuesSearch;
import me.dorrera.androidApp.requests.ApiWimapFoursquareAdd;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.androidApp.system.GamificationEventSender;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.CacheLocation;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Actions;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public final class PlacePickerPage extends ConnectDialogActivity.DialogStep implements VenuePickerAdapter.OnVenueSelectedListener
{
    /**
     * Package-private so the Rx callbacks in this package can toggle these views directly.
     */
    RecyclerView venueList;
    ViewGroup messageLayout;
    TextView searchButton;
    private ProgressBar progressBar;
    private TextView messageText;

    private VenuePickerAdapter venueAdapter;
    private Subscription subscription;

    protected PlacePickerPage(ConnectDialogActivity activity, MaterialDialog dialog, Bundle args)
    {
        super(activity, dialog, args);
    }

    @Override
    protected final View createView(ViewGroup parent)
    {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(me.dorrera.androidApp.R.layout.dialog_connect_picker, parent, false);
        TextView title = (TextView) view.findViewById(me.dorrera.androidApp.R.id.connect_picker_title);

        venueList = (RecyclerView) view.findViewById(me.dorrera.androidApp.R.id.connect_picker_list);
        messageLayout = (ViewGroup) view.findViewById(me.dorrera.androidApp.R.id.connect_picker_message_layout);
        progressBar = (ProgressBar) view.findViewById(me.dorrera.androidApp.R.id.connect_picker_message_progress);
        messageText = (TextView) view.findViewById(me.dorrera.androidApp.R.id.connect_picker_message);
        searchButton = (Button) view.findViewById(me.dorrera.androidApp.R.id.connect_picker_button);

        if (args.containsKey("connect_prh"))
        {
            // Applied only when the caller put connect_prh in args; it sets the minimum height of
            // the list area.
            int minHeight = args.getInt("connect_prh");
            view.findViewById(me.dorrera.androidApp.R.id.connect_picker_list_layout).setMinimumHeight(minHeight);
        }

        title.setText(me.dorrera.androidApp.R.string.connect_place_picker_title);

        venueList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        RecyclerView.ItemAnimator animator = venueList.getItemAnimator();
        // Change animations are turned off so the notifyItemChanged calls the adapter makes on
        // selection redraw rows without the change animation.
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator)animator).setSupportsChangeAnimations(false);
        }

        venueList.addItemDecoration(new VenueDividerDecoration(activity));
        venueAdapter = new VenuePickerAdapter(activity, this);
        venueList.setAdapter(venueAdapter);

        return view;
    }

    @Override
    protected final ConnectDialogActivity.ButtonConfig getButtons()
    {
        return new SkipButtonConfig();
    }

    final class SkipButtonConfig extends ConnectDialogActivity.ButtonConfig
    {
        @Override
        public final int getNegativeText()
        {
            return me.dorrera.androidApp.R.string.connect_place_picker_button_skip;
        }

        final void skip()
        {
            // Skip leaves connect_vid null, exactly as choosing home does, so only the tracked
            // event tells the two apart.
            PlacePickerPage.this.activity.trackEvent("connect_place_picker", "skip", null);

            PlacePickerPage.this.args.putString("connect_vid", null);
            PlacePickerPage.this.activity.setState(PlacePickerPage.this.args);
        }

        @Override
        public final View.OnClickListener getNegativeListener()
        {
            return new SkipButtonClickListener(this);
        }
    }

    /**
     * Swaps the list for the message area: progress mode shows the spinner with start-aligned
     * text, otherwise the text is centred. Callers pass progress without button while searching,
     * button without progress on error, and neither for an empty result.
     */
    final void showMessage(int messageRes, boolean showProgress, boolean showButton)
    {
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        messageText.setText(messageRes);
        messageText.setGravity(showProgress ? Gravity.START : Gravity.CENTER);

        searchButton.setVisibility(showButton ? View.VISIBLE : View.GONE);

        // setTextAlignment exists only from API 17, so older devices rely on the gravity set
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            messageText.setTextAlignment(showProgress ? View.TEXT_ALIGNMENT_TEXT_START : View.TEXT_ALIGNMENT_CENTER);
        }

        venueList.setVisibility(View.GONE);
        messageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onVenueSelected(FoursquareVenue venue)
    {
        // A null venue means the home row was chosen.
        DorreraUser user = DorreraUser.getCached(activity);

        String bssid = NetworkUtils.toColonBssid(args.getString("connect_bss"));
        String ssid = args.getString("connect_ssid");

        Object[] tmp = { user == null ? null : user.cacheKey(), bssid, venue == null ? null : venue.id };
        // A binding is stored and sent only when a cached user, a BSSID and a venue are all
        // present; otherwise the step still advances below. The gamification event also needs the
        // SSID.
        if (user != null && bssid != null && venue != null)
        {
            if (ssid != null)
            {
                Geolocation location = Geolocation.of(venue.location.lat, venue.location.lng);
                String category = venue.primaryCategory == null ? null : venue.primaryCategory.id;
                GamificationEventSender.create(activity).sendBindEvent(category, venue.id, venue.stats.checkinsCount, location, ssid, bssid, null);
            }

            WimapVenueBind bind = WimapVenueBind.create(user, bssid, venue.id, venue.name,
                    Geolocation.of(venue.location.lat, venue.location.lng),
                    venue.primaryCategory == null ? null : venue.primaryCategory.id);

            CacheManager.getInstance(activity).getStore(WimapVenueBind.class).insert(bind);

            // The picker_result file is cleared before the chosen venue is inserted into it.
            CacheManager.getInstance(activity).getStore(FoursquareVenue.class)
                    .setFile(CacheLocation.CACHE, "picker_result").delete();
            CacheManager.getInstance(activity).getStore(FoursquareVenue.class)
                    .setFile(CacheLocation.CACHE, "picker_result").insert(venue);

            ApiWimapFoursquareAdd api = new ApiWimapFoursquareAdd(bind);
            api.submit(null);
        }

        // Runs for every selection, bound or not: the venue's id, or null for home, goes into
        // args, and setState moves the activity on with them.
        args.putString("connect_vid", venue == null ? null : venue.id);
        activity.trackEvent("connect_place_picker", venue == null ? "bind_home" : "bind_venue", null);
        activity.setState(args);
    }

    @Override
    protected final String getName()
    {
        return "connect_place_picker";
    }

    @Override
    public final void onAttach()
    {
        // Back and outside touches can't close the dialog, so the user leaves this step by a
        // selection or Skip, apart from the missing-location case below.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LatLng location = (LatLng) args.getParcelable("connect_loc");
        // Without a connect_loc location no search can run, so the dialog is dismissed and no
        // subscription is created.
        if (location == null)
        {
            Timber.e("fatal: no location");
            dialog.dismiss();
            return;
        }

        // Network work runs on the io scheduler and results arrive on the main thread. Each
        // subscription first shows progress; retryWhen ignores the error stream and uses search
        // button clicks as its signal, so each click resubscribes and runs the search again.
        Observable<List> venueSubscription = new ApiFoursquareVenuesSearch(Geolocation.fromLatLng(location), null, 8).toObservable()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new ShowProgressCallback(this)).cast(List.class).doOnNext(new VenuesLoadedCallback(this))
                .retryWhen(new SearchButtonClickFunc(this));

        // The doOnNext callback runs before AdapterRefreshCallback for each list, so visibility is
        // set before the adapter gets the new venues.
        subscription = venueSubscription.subscribe(new AdapterRefreshCallback(venueAdapter), new SearchErrorCallback(this), Actions.empty());
    }

    @Override
    public final void onDetach()
    {
        // Ends the search and stops listening for button clicks when the step is detached.
        subscription.unsubscribe();
    }
}
