/*
 * Runs a connection flow as a series of steps, shown one at a time inside a single dialog. The
 * state Bundle drives the flow: setState keeps the old bundle as previousState, and resetUserState
 * picks a step or an outcome from the keys the bundle holds. swapStep detaches the old step, puts
 * the new step's view into the dialog's container and rebuilds the action buttons from its
 * ButtonConfig. The lifecycle methods keep each step's attached flag in line with pause and
 * resume, save both bundles across recreation, and stop ConnectionManager while the activity is
 * started.
 */
package me.dorrera.androidApp;

import androidx.core.widget.TextViewCompat;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.facebook.appevents.AppEventsLogger;

import me.dorrera.androidApp.connect.ConnectionManager;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.connection.util.SecurityType;

public class ConnectDialogActivity extends NavigationDrawerActivity {
    /**
     * The bundle in place before the latest setState; setupDrawer returns to it and
     * updateProfileTip reports whether it exists.
     */
    Bundle previousState;
    /**
     * Current flow state; each step is built with a copy of it rather than this bundle itself.
     */
    Bundle state;

    /**
     * The dialog's custom view; it holds one step view at a time.
     */
    private ViewGroup container;
    private MaterialDialog dialog;
    private DialogStep currentStep;
    private View currentView;
    private AppEventsLogger analytics;

    private void handleIntent(final Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        // The optional extra gives a separate analytics screen name, "connect_" followed by its
        // value.
        String scn = intent.getStringExtra("connect_scn");
        if (scn == null) {
            trackScreen("connect");
        }
        else {
            trackScreen("connect_" + scn);
        }
        // An intent for the same ssid and security type as the current state is ignored, so a
        // repeated intent does not reset the step on screen. SecurityType is read by ordinal,
        // defaulting to the first constant, and the stored ordinal must lie inside
        // SecurityType.values().
        if (state != null) {
            String ssid = state.getString("connect_ssid");
            SecurityType secType = SecurityType.values()[state.getInt("connect_sec", 0)];

            String newSsid = intent.getStringExtra("connect_ssid");
            SecurityType newSecType = SecurityType.values()[intent.getIntExtra("connect_sec", 0)];

            if (newSsid != null && newSsid.equals(ssid) && newSecType.equals(secType)) {
                return;
            }
        }
        if (intent.getBooleanExtra("from_notification", false)) {
            trackEvent("notification_connected", "click", "unlock");
        }
        previousState = null;
        final Bundle extras = intent.getExtras();
        // An intent without extras still gives an empty state, which resetUserState routes to
        // ConnectValidateDialog because no ssid is set.
        setState(extras != null ? extras : new Bundle());
    }

    /**
     * A text id of 0 hides the button and drops its listener; any other id shows and enables it. A
     * null listener leaves whatever listener the button already had.
     */
    private void setButton(final DialogAction which, final int text, final View.OnClickListener listener) {
        final MDButton button = dialog.getActionButton(which);
        if (text != 0) {
            if (listener != null) {
                button.setOnClickListener(listener);
            }
            button.setText(text);
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
        }
        else {
            button.setOnClickListener(null);
            button.setVisibility(View.GONE);
        }
    }

    /**
     * The buttons are disabled first and stay so until the new step's config re-enables the ones
     * it uses. The old step is detached before its view is removed; the animation goes on the
     * outgoing view, and the incoming view has its animation cleared.
     */
    private void swapStep(final DialogStep step, final Animation animation) {
        if (currentStep != null) {
            // Disable buttons
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            dialog.getActionButton(DialogAction.NEGATIVE).setEnabled(false);
            dialog.getActionButton(DialogAction.NEUTRAL).setEnabled(false);

            // onDetach runs only for a step that is still attached, because onPause may already
            // have detached it.
            if (currentStep.attached) {
                currentStep.onDetach();
            }

            currentStep.attached = false;

            trackEvent(currentStep.getName(), "detach", null);

            // Perform animation
            currentView.setAnimation(animation);
            container.removeView(currentView);
        }
        currentStep = step;
        final View view = step.createView(container);
        view.setAnimation(null);

        currentView = view;
        container.addView(view);

        trackEvent(step.getName(), "attach", null);

        // The step is attached only after its view has been added to the container.
        analytics.logEvent(step.getName(), null);
        step.onAttach();
        step.attached = true;

        // Reconfigure dialog buttons
        ButtonConfig config = step.getButtons();

        setButton(DialogAction.POSITIVE, config.getPositiveText(), config.getPositiveListener());
        setButton(DialogAction.NEGATIVE, config.getNegativeText(), config.getNegativeListener());
        // The neutral button is always hidden, since ButtonConfig has no neutral entry.
        setButton(DialogAction.NEUTRAL, 0, null);
    }

    /**
     * Checks the state keys in a fixed order, and the first match wins: "connect_explain", a
     * missing ssid, "connect_exr", "connect_rep", a missing "connect_con", and otherwise the
     * finished-connection outcomes. E.g. a bundle with an ssid and "connect_rep" set to false
     * shows ConnectRemovePromptDialog; the same bundle with true opens the system Wi-Fi settings
     * instead.
     */
    private void resetUserState() {
        // Stays null except in the success branch below, so steps are normally swapped with no
        // exit animation.
        Animation animation = null;

        if (state.getBoolean("connect_explain")) {
            swapStep(new ConnectExplainDialog(this, dialog, new Bundle(state)), animation);
        }
        else if (state.getString("connect_ssid") == null) {
            swapStep(new ConnectValidateDialog(this, dialog, new Bundle(state)), animation);
        }
        else if (state.containsKey("connect_exr")) {
            swapStep(new ConnectValidateDialog(this, dialog, new Bundle(state)), animation);
        }
        else if (state.containsKey("connect_rep")) {
            if (!state.getBoolean("connect_rep", false)) {
                swapStep(new ConnectRemovePromptDialog(this, dialog, new Bundle(state)), animation);
            }
            else {
                // The key is removed first, so the next resetUserState on this state does not open
                // the settings again; the dialog keeps its current step meanwhile.
                state.remove("connect_rep");

                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 888);
            }
        }
        else if (!state.containsKey("connect_con")) {
            swapStep(new ConnectValidateDialog(this, dialog, new Bundle(state)), animation);
        }
        else {
            // Share with calling activity
            setResult(RESULT_OK, new Intent().putExtras(state));

            // Without "connect_shd" the flow ends at once: the result is already set and the
            // dialog is dismissed.
            if (state.getBoolean("connect_shd")) {
                boolean shareStep = false;

                // The place-picker step is offered only with no "connect_vid" and a logged-in
                // user, when a location is either already in the state or can be taken from the
                // stored location, which is then written as "connect_loc".
                if (!state.containsKey("connect_vid") && DorreraUser.isLoggedIn(this)) {
                    if (!state.containsKey("connect_loc")) {
                        StoredLocation location = LocationTracker.getStoredLocation();
                        if (location != null && location.geolocation != null) {
                            state.putParcelable("connect_loc", location.geolocation.toLatLng());
                            shareStep = true;
                        }
                    }
                    else {
                        shareStep = true;
                    }
                }

                if (shareStep) {
                    swapStep(new PlacePickerPage(this, dialog, new Bundle(state)), animation);
                    return;
                }

                // With "connect_all" set, the success step is skipped and ProfileActivity is
                // started instead.
                final boolean connectAll = state.getBoolean("connect_all");

                if (!connectAll) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animation = new AlphaAnimation(1, 0);
                        // 0xC3 is 195 ms and 0x177 is 375 ms, so the fade begins 375 ms after it
                        // starts and ends at 570 ms.
                        animation.setDuration(0xC3L);
                        animation.setStartOffset(0x177L);
                        animation.setInterpolator(new FastOutLinearInInterpolator());
                    }

                    swapStep(new ConnectSuccessDialog(this, dialog, new Bundle(state)), animation);
                    return;
                }
                else {
                    // Drop the network id before echoing the state back
                    state.remove("wifi_manager_netid");
                    setResult(RESULT_OK, new Intent().putExtras(state));

                    startActivity(new Intent(this, ProfileActivity.class));
                }
            }

            // Remove the dialog
            dialog.dismiss();
        }
    }

    /**
     * The replaced bundle becomes previousState, so one level of going back is kept.
     */
    public final void setState(final Bundle state) {
        previousState = this.state;
        this.state = state;

        resetUserState();
    }

    /**
     * Inflates four rows from itemRes into parent; the texts and drawables arrays are
     * index-aligned, and singular changes only the first reason's wording. SRC_ATOP lets iconColor
     * replace each icon's colors while keeping its shape.
     */
    public final void fillReasons(final ViewGroup parent, final int itemRes, final boolean singular) {
        final int[] texts = new int[] {
                singular ? R.string.connect_explain_reason_1_singular :
                        R.string.connect_explain_reason_1_plural,
                R.string.connect_explain_reason_2,
                R.string.connect_explain_reason_3,
                R.string.connect_explain_reason_4
        };
        final int[] drawables = new int[] {
                R.drawable.ic_people,
                R.drawable.ic_visibility_off,
                R.drawable.ic_insert_chart,
                R.drawable.ic_lock
        };
        final int iconColor = ContextCompat.getColor(this, R.color.connect_picker_icon);
        for (int i = 0; i < texts.length; ++i) {
            TextView txtView = (TextView) LayoutInflater.from(parent.getContext()).inflate(itemRes, parent, false);
            txtView.setText(texts[i]);

            Drawable icon = ContextCompat.getDrawable(this, drawables[i]);
            icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(txtView, icon, null, null, null);

            parent.addView(txtView);
        }
    }

    /**
     * Turns a back-key release into a press of the negative button by calling the current step's
     * negative listener with that button. It returns false, leaving the default handling, for the
     * key-down half, for other keys, and when the step has no negative listener.
     */
    final boolean onBackKey(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && currentStep != null) {
            final ButtonConfig config = currentStep.getButtons();

            View.OnClickListener listener = config.getNegativeListener();
            if (listener != null) {
                listener.onClick(dialog.getActionButton(DialogAction.NEGATIVE));
                return true;
            }
        }
        return false;
    }

    /**
     * True whenever a previous bundle is held.
     */
    public final boolean updateProfileTip() {
        return previousState != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        analytics = AppEventsLogger.newLogger(this, "YOUR_FACEBOOK_APP_ID");
        container = new FrameLayout(this);
        // The container and the dialog must exist before handleIntent, because setState reaches
        // swapStep, which adds views to the container and configures the dialog's buttons.
        dialog = new MaterialDialog.Builder(this)
                .customView(container, false)
                .dismissListener(new ConnectDialogDismissListener(this))
                .build();

        handleIntent(getIntent());

        dialog.setOnKeyListener(new ConnectDialogKeyListener(this));
        dialog.show();
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);

        // A new intent goes through the same duplicate check, so sending the current network again
        // leaves the dialog as it is.
        handleIntent(newIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Steps are detached while paused and reattached in onResume, so a step's onAttach and
        // onDetach calls alternate.
        if (currentStep != null && currentStep.attached) {
            currentStep.onDetach();
            currentStep.attached = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onCreate showed the step of the intent; the saved states bring back the step that was on
        // screen.
        final Bundle savedState = savedInstanceState.getBundle("connect_state");
        if (savedState != null) {
            // The saved bundles are assigned directly instead of through setState, so the saved
            // previousState is kept rather than replaced by the intent's state.
            state = savedState;
            previousState = savedInstanceState.getBundle("connect_previous_state");
            resetUserState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (currentStep != null && !currentStep.attached) {
            currentStep.attached = true;
            currentStep.onAttach();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentStep != null) {
            // Runs the current step's save hook before the bundles are written.
            currentStep.saveState();
        }

        outState.putBundle("connect_state", state);
        outState.putBundle("connect_previous_state", previousState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // ConnectionManager stays stopped while this activity is started and is started again in
        // onStop.
        ConnectionManager.stop();
    }

    @Override
    protected void onStop() {
        super.onStop();

        ConnectionManager.start(this);
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            // The dismiss listener is cleared first, so dismissing during destruction does not
            // trigger it.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Goes back to previousState and rebuilds the step from it; previousState itself stays
     * unchanged, and calling this with none held throws IllegalStateException.
     */
    public final void setupDrawer() {
        if (previousState == null) {
            throw new IllegalStateException("previous state empty");
        }
        state = previousState;

        resetUserState();
    }

    /**
     * The defaults mean no buttons: text 0 and a null listener make setButton hide both, so a step
     * overrides only what it shows.
     */
    public static abstract class ButtonConfig {
        public int getPositiveText() {
            return 0;
        }

        public View.OnClickListener getPositiveListener() {
            return null;
        }

        public int getNegativeText() {
            return 0;
        }

        public View.OnClickListener getNegativeListener() {
            return null;
        }
    }

    /**
     * One screen of the flow. The activity owns the attached flag and calls onAttach and onDetach
     * as the step enters, leaves, resumes or pauses; args is the copy of the state made when the
     * step was built.
     */
    public static abstract class DialogStep {
        final protected ConnectDialogActivity activity;
        final protected MaterialDialog dialog;

        Bundle args;

        boolean attached;

        protected DialogStep(final ConnectDialogActivity activity, final MaterialDialog dialog, final Bundle args) {
            this.activity = activity;
            this.dialog = dialog;
            this.args = args;
        }

        protected abstract View createView(ViewGroup container);
        protected abstract String getName();
        protected abstract ButtonConfig getButtons();

        public void onAttach() {}

        public void onDetach() {}

        protected void onStateSaved() {}

        /**
         * Final entry point called from onSaveInstanceState; subclasses hook in through
         * onStateSaved.
         */
        protected final void saveState() {
            onStateSaved();
        }
    }
}
