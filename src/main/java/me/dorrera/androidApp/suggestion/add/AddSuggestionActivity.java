/*
 * Hosts a paged wizard that collects a Wi-Fi network's protection, an optional password and either
 * an existing mission or a new place, then submits them as a suggestion through
 * AddSuggestionViewModel. The ViewPager2 pages follow the order of Step, with swiping disabled, so
 * the back and continue buttons drive every page change and skip the password page when the
 * network is not WPA_PSK. On the last two pages, continue builds a SuggestionRequestBody from the
 * view model's live data. The response observer then shows SuggestionResultDialog, or finishes on
 * a null response. The page-change callback is registered in onStart and removed in onStop, and
 * onCreate calls it once for page 0 so the title and progress are set before the first
 * registration.
 */
package me.dorrera.androidApp.suggestion.add;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelLazy;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import app.shared.core.extensions.ResourceUtils;
import app.base.common.features.suggestion.AddSuggestionStepFragment;
import app.base.common.features.suggestion.AddSuggestionViewModel;
import app.base.common.features.suggestion.PlaceForm;
import app.base.common.features.suggestion.SuggestionResultDialog;
import app.core.common.helpers.NotificationHelper;
import app.core.common.ui.addsuggestion.AddSuggestionResult;
import app.shared.common.utils.Dimens;
import app.shared.core.util.FeedbackUtils;

import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.EmptyState;
import me.dorrera.androidApp.models.Analytics;
import me.dorrera.androidApp.models.api.Protection;
import me.dorrera.androidApp.models.api.requests.SuggestionRequestBody;
import me.dorrera.androidApp.models.api.responses.MissionFromUser;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import timber.log.Timber;

public final class AddSuggestionActivity extends AppCompatActivity implements AddSuggestionStepFragment.Callback, View.OnClickListener {
    /**
     * Only the most recently scheduled timer is kept, so scheduleImageVisibility can cancel a
     * pending change before starting a new one.
     */
    public Timer imageHideTimer;
    /**
     * Created on first use by findViewCached and keyed by view id.
     */
    public HashMap viewCache;
    /**
     * Resolved on first getViewModel call from the activity's ViewModelStore and default factory,
     * so it is shared with the step fragments that use the same store.
     */
    public final Lazy<AddSuggestionViewModel> viewModelLazy;
    /**
     * Built in the constructor because it reads the view model and views through this activity
     * when a page is selected.
     */
    public final ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Entry point for other screens: opens the wizard only when the mission is close enough,
     * otherwise shows a toast and starts nothing.
     */
    public static final void start(FragmentActivity activity, MissionFromUser mission) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(mission, "mission");
        // A distance of 99 opens the wizard with the mission stored under the "mission" extra,
        // while 100 or more only shows the too-far toast.
        if (mission.getDistance() < 100) {
            Bundle bundle = new Bundle(1);
            bundle.putParcelable("mission", mission);
            activity.startActivity(new Intent(activity, AddSuggestionActivity.class).putExtras(bundle));
            return;
        }
        Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "activity.applicationContext");
        ResourceUtils.showToast(applicationContext, R.string.add_suggestion_too_far);
    }

    @Override
    public void startSuggestionFlow() {
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");
        Bundle extras = intent.getExtras();
        // Whether a network is known is read from the view model at call time, so a null wifi
        // value sends false.
        boolean isConnected = getViewModel().wifi.getValue() != null;
        Intrinsics.checkNotNullParameter(this, "context");
        // The activity's own extras, including any mission, are forwarded to AddSuggestionService
        // together with the connection flag under the START action.
        startService(new Intent("action.START", null, this, AddSuggestionService.class).putExtra("extra.ACTIVITY_EXTRAS", extras).putExtra("extra.IS_CONNECTED", isConnected));
        FeedbackUtils feedbackUtils = FeedbackUtils.INSTANCE;
        startActivity(FeedbackUtils.launchIntent);
    }

    @Override
    public void showErrorAndFinish(String logMessage, int messageRes) {
        Intrinsics.checkNotNullParameter(logMessage, "logMessage");
        Object[] args = new Object[0];
        Timber.e(logMessage, args);
        ResourceUtils.showToast(this, messageRes);
        finish();
    }

    @Override
    public void showPlaceInsertStep() {
        // Clearing the mission makes the submit in onClick take the NewPlace branch and require a
        // PlaceForm.
        getViewModel().mission.setValue(null);
        ViewPager2 viewPager2 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
        Intrinsics.checkNotNullExpressionValue(viewPager2, "add_suggestion_pager");
        // Page 3 is PLACE_INSERT in the Step order.
        viewPager2.setCurrentItem(3);
    }

    /**
     * Decides whether the PASSWORD page (index 1) is part of the flow; a null protection counts as
     * not protected.
     */
    public final boolean isWpaProtected() {
        return getViewModel().protection.getValue() == Protection.WPA_PSK;
    }

    @Override
    public void onBackPressed() {
        ViewPager2 viewPager2 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
        Intrinsics.checkNotNullExpressionValue(viewPager2, "add_suggestion_pager");
        int currentItem = viewPager2.getCurrentItem();
        // On the first page, back is handed to the dispatcher, which normally closes the activity.
        if (currentItem == 0) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        ViewPager2 viewPager22;
        // Without WPA there is no password step to go back to
        if (currentItem == 2 && !isWpaProtected()) {
            viewPager22 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
            Intrinsics.checkNotNullExpressionValue(viewPager22, "add_suggestion_pager");
            // From PLACE (2) on an open network this goes straight to NETWORK (0).
            currentItem -= 2;
        } else {
            if (currentItem == 3) {
                // Leaving PLACE_INSERT discards the entered form, so returning to it later starts
                // from an empty form.
                getViewModel().placeForm.setValue(null);
            }
            viewPager22 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
            Intrinsics.checkNotNullExpressionValue(viewPager22, "add_suggestion_pager");
            currentItem--;
        }
        viewPager22.setCurrentItem(currentItem);
    }

    @Override
    public void onClick(View view) {
        Integer viewId;
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }
        // A null view or an id other than back or continue falls through both branches and does
        // nothing.
        if (viewId == null || viewId.intValue() != R.id.add_suggestion_back) {
            if (viewId != null && viewId.intValue() == R.id.add_suggestion_continue) {
                ViewPager2 viewPager2 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
                Intrinsics.checkNotNullExpressionValue(viewPager2, "add_suggestion_pager");
                int currentItem = viewPager2.getCurrentItem();
                // The place steps are the last ones and submit the suggestion
                if (currentItem != 2 && currentItem != 3) {
                    ViewPager2 viewPager22;
                    // Without WPA the password step is skipped
                    if (currentItem == 0 && !isWpaProtected()) {
                        viewPager22 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
                        Intrinsics.checkNotNullExpressionValue(viewPager22, "add_suggestion_pager");
                        // On an open network, NETWORK (0) moves to PLACE (2); with WPA_PSK it
                        // moves to PASSWORD (1).
                        currentItem += 2;
                    } else {
                        viewPager22 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
                        Intrinsics.checkNotNullExpressionValue(viewPager22, "add_suggestion_pager");
                        currentItem++;
                    }
                    viewPager22.setCurrentItem(currentItem);
                    return;
                }
                // Both buttons are hidden and the request spinner shown for the submission; the
                // response observer hides the spinner but does not bring the buttons back.
                Button backButton = (MaterialButton) findViewCached(R.id.add_suggestion_back);
                Intrinsics.checkNotNullExpressionValue(backButton, "add_suggestion_back");
                backButton.setVisibility(View.GONE);
                Button continueButton = (MaterialButton) findViewCached(R.id.add_suggestion_continue);
                Intrinsics.checkNotNullExpressionValue(continueButton, "add_suggestion_continue");
                continueButton.setVisibility(View.GONE);
                ProgressBar requestProgress = (ProgressBar) findViewCached(R.id.add_suggestion_request_progress);
                Intrinsics.checkNotNullExpressionValue(requestProgress, "add_suggestion_request_progress");
                requestProgress.setVisibility(View.VISIBLE);
                AddSuggestionViewModel viewModel = getViewModel();
                Objects.requireNonNull(viewModel);
                // Every missing input is raised as IllegalArgumentException and reported as
                // AddSuggestionResult.Error. The response observer then shows the result dialog
                // for it.
                try {
                    Object wifi = viewModel.wifi.getValue();
                    if (wifi == null) {
                        throw new IllegalArgumentException("wifi is null");
                    }
                    WifiInfo wifiValue = (WifiInfo) wifi;
                    Object protectionValue = viewModel.protection.getValue();
                    if (protectionValue == null) {
                        throw new IllegalArgumentException("protection is null");
                    }
                    Protection protection = (Protection) protectionValue;
                    MissionFromUser mission = viewModel.mission.getValue();
                    PlaceForm placeForm = viewModel.placeForm.getValue();
                    // A selected mission takes precedence: even if a PlaceForm is also set, only
                    // the mission id is sent.
                    if (mission != null) {
                        String bssid = wifiValue.getBSSID();
                        Intrinsics.checkNotNullExpressionValue(bssid, "wifiValue.bssid");
                        String formattedBssid = ResourceUtils.formatBssid(bssid);
                        String ssid = wifiValue.getSSID();
                        Intrinsics.checkNotNullExpressionValue(ssid, "wifiValue.ssid");
                        String formattedSsid = ResourceUtils.formatSsid(ssid);
                        // The protection is sent as its enum position, so reordering Protection
                        // changes the value the request carries.
                        int protectionOrdinal = protection.ordinal();
                        String password = viewModel.password.getValue();
                        String missionId = mission.getId();
                        viewModel.sendSuggestion(new SuggestionRequestBody.ForPlace(formattedBssid, formattedSsid, protectionOrdinal, password, missionId));
                    } else {
                        if (placeForm == null) {
                            throw new IllegalArgumentException("mission and placeForm are both null");
                        }
                        // Take the coordinates of the picked search result when it matches the entered address
                        CarmenFeature feature = viewModel.selectedFeature.getValue();
                        if (feature != null && Intrinsics.areEqual(feature.placeName(), placeForm.address)) {
                            Point point = feature.center();
                            if (point != null) {
                                double latitude = point.latitude();
                                double longitude = point.longitude();
                                // The search result's coordinates overwrite any placeLatLng
                                // already stored; when names differ, the previously stored value
                                // is used unchanged.
                                viewModel.placeLatLng = new LatLng(latitude, longitude);
                            }
                        }
                        LatLng placeLatLng = viewModel.placeLatLng;
                        // No matching search result and no earlier coordinates ends here as an
                        // error result instead of a request.
                        if (placeLatLng == null) {
                            throw new IllegalArgumentException("placeLatLng is null");
                        }
                        String bssid = wifiValue.getBSSID();
                        Intrinsics.checkNotNullExpressionValue(bssid, "wifiValue.bssid");
                        String formattedBssid = ResourceUtils.formatBssid(bssid);
                        String ssid = wifiValue.getSSID();
                        Intrinsics.checkNotNullExpressionValue(ssid, "wifiValue.ssid");
                        String formattedSsid = ResourceUtils.formatSsid(ssid);
                        int protectionOrdinal = protection.ordinal();
                        String password = viewModel.password.getValue();
                        String placeName = placeForm.name;
                        int categoryId = placeForm.categoryId;
                        String address = placeForm.address;
                        double placeLatitude = placeLatLng.getLatitude();
                        double placeLongitude = placeLatLng.getLongitude();
                        viewModel.sendSuggestion(new SuggestionRequestBody.NewPlace(formattedBssid, formattedSsid, protectionOrdinal, password, placeName, categoryId, address, placeLatitude, placeLongitude));
                    }
                } catch (IllegalArgumentException exception) {
                    Timber.e(exception);
                    // Posting Error triggers the same response observer as a real answer, which
                    // hides the spinner and opens the result dialog.
                    viewModel.response.setValue(AddSuggestionResult.Error.INSTANCE);
                }
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setSupportActionBar((Toolbar) findViewCached(R.id.add_suggestion_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Removes the notification posted under this id when the wizard opens.
        NotificationHelper.Companion.getInstance(this).getManager().cancel(8991112);
        Dimens dimens = Dimens.INSTANCE;
        // Six density-independent pixels, converted once and reused by the continue-button
        // observer as its raised elevation.
        final float elevation = Dimens.dpToPx(this, 6);
        ((MaterialButton) findViewCached(R.id.add_suggestion_back)).setOnClickListener(this);
        ((MaterialButton) findViewCached(R.id.add_suggestion_continue)).setOnClickListener(this);
        ProgressBar progressBar = (ProgressBar) findViewCached(R.id.add_suggestion_request_progress);
        Intrinsics.checkNotNullExpressionValue(progressBar, "add_suggestion_request_progress");
        ResourceUtils.setIndeterminateColor(progressBar, R.color.blue);
        ((EmptyState) findViewCached(R.id.add_suggestion_empty)).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AddSuggestionActivity.this.startSuggestionFlow();
            }
        });
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewCached(R.id.add_suggestion_view_switcher);
        Intrinsics.checkNotNullExpressionValue(viewSwitcher, "add_suggestion_view_switcher");
        viewSwitcher.setBackground(ResourceUtils.roundedBackground(this, R.color.gray_fill, 16, 16, 0, 0, 1, R.color.gray_light));
        ViewPager2 viewPager2 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
        Intrinsics.checkNotNullExpressionValue(viewPager2, "add_suggestion_pager");
        // With swiping off, pages change only through onClick, onBackPressed and
        // showPlaceInsertStep, so the WPA skip rules cannot be bypassed.
        viewPager2.setUserInputEnabled(false);
        viewPager2 = (ViewPager2) findViewCached(R.id.add_suggestion_pager);
        Intrinsics.checkNotNullExpressionValue(viewPager2, "add_suggestion_pager");
        viewPager2.setAdapter(new StepPagerAdapter());
        progressBar = (ProgressBar) findViewCached(R.id.add_suggestion_progress);
        Intrinsics.checkNotNullExpressionValue(progressBar, "add_suggestion_progress");
        ResourceUtils.setProgressColor(progressBar, R.color.green);
        // Called directly because the callback is first registered in onStart, after onCreate.
        pageChangeCallback.onPageSelected(0);
        // Captured once, so the observer can tell a network lost during the flow from one that was
        // never there.
        final WifiInfo initialWifi = getViewModel().wifi.getValue();
        String message = "initialWifi = " + initialWifi;
        Object[] args = new Object[0];
        Timber.d(message, args);
        getViewModel().wifi.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                ViewSwitcher switcher;
                int child;
                // A null value with a network known at start ends the flow; with none at start it
                // only switches to the second child.
                if ((WifiInfo) value == null) {
                    // Losing the network chosen at start ends the flow
                    if (initialWifi != null) {
                        AddSuggestionActivity.this.showErrorAndFinish("selected WifiInfo connection lost", R.string.chosen_wifi_lost);
                        return;
                    }
                    switcher = (ViewSwitcher) AddSuggestionActivity.this.findViewCached(R.id.add_suggestion_view_switcher);
                    Intrinsics.checkNotNullExpressionValue(switcher, "add_suggestion_view_switcher");
                    // Child 1 is the second view in the switcher, the one shown while no network
                    // is available.
                    child = 1;
                } else {
                    switcher = (ViewSwitcher) AddSuggestionActivity.this.findViewCached(R.id.add_suggestion_view_switcher);
                    Intrinsics.checkNotNullExpressionValue(switcher, "add_suggestion_view_switcher");
                    child = 0;
                }
                switcher.setDisplayedChild(child);
            }
        });
        // Keeps the continue button's enabled state and elevation in step with the view model's
        // continueEnabled value.
        getViewModel().continueEnabled.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                Boolean enabled = (Boolean) value;
                Button button = (MaterialButton) AddSuggestionActivity.this.findViewCached(R.id.add_suggestion_continue);
                Intrinsics.checkNotNullExpressionValue(button, "add_suggestion_continue");
                Intrinsics.checkNotNullExpressionValue(enabled, "it");
                button.setEnabled(enabled);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    MaterialButton continueButton = (MaterialButton) AddSuggestionActivity.this.findViewCached(R.id.add_suggestion_continue);
                    Intrinsics.checkNotNullExpressionValue(continueButton, "add_suggestion_continue");
                    // Enabled buttons are raised by the 6dp elevation and disabled ones are flat;
                    // elevation is only set on API 21 and above.
                    continueButton.setElevation(enabled.booleanValue() ? elevation : 0.0F);
                }
            }
        });
        getViewModel().response.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                AddSuggestionResult response = (AddSuggestionResult) value;
                ProgressBar requestProgress = (ProgressBar) AddSuggestionActivity.this.findViewCached(R.id.add_suggestion_request_progress);
                Intrinsics.checkNotNullExpressionValue(requestProgress, "add_suggestion_request_progress");
                requestProgress.setVisibility(View.GONE);
                // A non-null result is logged to analytics and shown in a dialog; a null result
                // closes the activity.
                if (response != null) {
                    Analytics.Event.AddSuggestionFlow.Response.INSTANCE.log(response);
                    new SuggestionResultDialog().show(AddSuggestionActivity.this.getSupportFragmentManager(), SuggestionResultDialog.class.getSimpleName());
                } else {
                    AddSuggestionActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart so the callback is registered at most once while
        // the activity is started.
        super.onStop();
        ((ViewPager2) findViewCached(R.id.add_suggestion_pager)).unregisterOnPageChangeCallback(pageChangeCallback);
    }

    public AddSuggestionActivity() {
        // The layout id passed here is inflated by the superclass during onCreate, before any
        // findViewCached call.
        super(R.layout.activity_add_suggestion);
        ViewModelFactoryProvider viewModelFactoryProvider = new ViewModelFactoryProvider(this);
        this.viewModelLazy = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(AddSuggestionViewModel.class), new ViewModelStoreProvider(this), viewModelFactoryProvider);
        // Updates the title, progress bar and the view model's currentStep for each page selected.
        this.pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                ((TextView) AddSuggestionActivity.this.findViewCached(R.id.add_suggestion_title))
                        .setText(Step.values()[position].titleRes);
                ProgressBar progressBar = (ProgressBar) AddSuggestionActivity.this.findViewCached(R.id.add_suggestion_progress);
                Intrinsics.checkNotNullExpressionValue(progressBar, "add_suggestion_progress");
                // PLACE and PLACE_INSERT are alternatives, so the flow has three visible stages
                double stageCount = 3;
                // Positions 0, 1 and 2 give 33, 66 and 100 percent, since the result is truncated
                // to an int.
                double stageNumber = position + 1;
                int progress = (int) (100.0 / stageCount * stageNumber);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The animated overload exists only from API 24, so older versions set the
                    // value directly.
                    progressBar.setProgress(progress, true);
                } else {
                    progressBar.setProgress(progress);
                }
                AddSuggestionActivity.this.getViewModel().currentStep.setValue(position);
            }
        };
    }

    /**
     * Looks each id up once and returns the cached view afterwards; the cache does not hold views
     * across a layout change.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null lookup is stored as null and so is searched again on the next call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public final AddSuggestionViewModel getViewModel() {
        return (AddSuggestionViewModel) this.viewModelLazy.getValue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows a menu whose close item is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_close_only, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        boolean handled;
        // The close item finishes the activity at once, without the step-by-step back handling.
        if (menuItem.getItemId() == R.id.menu_close) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((ViewPager2) findViewCached(R.id.add_suggestion_pager)).registerOnPageChangeCallback(pageChangeCallback);
    }

    @Override
    public void scheduleImageVisibility(final boolean hidden) {
        // Cancelling the previous timer means calls made within 100 ms of each other apply only
        // the last requested state.
        Timer timer = this.imageHideTimer;
        if (timer != null) {
            timer.cancel();
        }
        Timer newTimer = new Timer();
        // The change runs 100 ms later on a timer thread and is posted to the UI thread, because
        // views may only be touched there.
        newTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                AddSuggestionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // Skips the view change once the activity is finishing.
                        if (!AddSuggestionActivity.this.isFinishing()) {
                            View image = (ImageView) AddSuggestionActivity.this.findViewCached(R.id.add_suggestion_image);
                            Intrinsics.checkNotNullExpressionValue(image, "add_suggestion_image");
                            image.setVisibility(!hidden ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }, 100L);
        this.imageHideTimer = newTimer;
    }

    /**
     * The declaration order is the page order: the pager, both step suppliers and the numeric page
     * checks in this class all rely on NETWORK, PASSWORD, PLACE, PLACE_INSERT being 0 to 3.
     */
    public enum Step {
        NETWORK(StepFragmentSupplier.NETWORK, StepValidator.NETWORK, R.string.add_suggestion_network_title),
        PASSWORD(StepFragmentSupplier.PASSWORD, StepValidator.PASSWORD, R.string.add_suggestion_password_title),
        PLACE(StepFragmentSupplier.PLACE, StepValidator.PLACE, R.string.add_suggestion_place_title),
        PLACE_INSERT(StepFragmentSupplier.PLACE_INSERT, StepValidator.PLACE_INSERT,
                R.string.add_suggestion_place_insert_title);

        public final Function0<AddSuggestionStepFragment> fragmentFactory;
        /**
         * Decides from the view model whether a step's input is complete; StepValidator holds the
         * rules per step.
         */
        public final Function1<AddSuggestionViewModel, Boolean> validator;
        /**
         * String resource shown as the toolbar title when the step's page is selected.
         */
        public final int titleRes;

        Step(Function0<? extends AddSuggestionStepFragment> fragmentFactory, Function1<? super AddSuggestionViewModel, Boolean> validator, int titleRes) {
            this.fragmentFactory = (Function0<AddSuggestionStepFragment>) fragmentFactory;
            this.validator = (Function1<AddSuggestionViewModel, Boolean>) validator;
            this.titleRes = titleRes;
        }
    }

    /**
     * Builds one page per Step value, creating each fragment through the step's supplier.
     */
    public final class StepPagerAdapter extends FragmentStateAdapter {
        public StepPagerAdapter() {
            super(AddSuggestionActivity.this);
        }

        @Override
        public int getItemCount() {
            // Four pages, one for every Step, even though the password page may be skipped.
            return Step.values().length;
        }

        @Override
        public Fragment createFragment(int position) {
            // A new fragment instance is created whenever the adapter asks for the page.
            return Step.values()[position].fragmentFactory.invoke();
        }
    }
}
