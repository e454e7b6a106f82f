/*
 * Queries the server status and reacts in one of three ways: a rate-limited maintenance toast, a
 * required-update dialog that cannot be cancelled, or a cancelable suggested-update dialog that
 * can be postponed for one version. checkForUpdates is the only entry point. It submits the status
 * request and, in the callback, builds a short-lived AppUpdateDialog instance that the button and
 * cancel listener classes hold to log analytics events and open the store page. The two static
 * timestamps are shared by every call from any activity, so maintenance state lasts as long as the
 * process. Dialogs appear only for results flagged as cached.
 */
package me.dorrera.androidApp.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.requests.ApiWimapStatus;
import me.dorrera.androidApp.requests.data.WimapStatus;
import me.dorrera.androidApp.system.AnalyticsTracker2;

public final class AppUpdateDialog {


    /**
     * Nanotime at which maintenance was first seen in the current run of maintenance results, or
     * Long.MIN_VALUE when the last status was not maintenance; the checks treat any negative value
     * as unset.
     */
    private static long maintenanceSince = Long.MIN_VALUE;
    /**
     * Nanotime of the last maintenance toast; starting at Long.MIN_VALUE makes the first interval
     * check pass, because MIN_VALUE plus two minutes is still far below any nanoTime reading.
     */
    private static long lastMaintenanceToast = Long.MIN_VALUE;

    private static final long INTERVAL_4_MINUTES_NANOS = TimeUnit.MINUTES.toNanos(4);
    private static final long INTERVAL_2_MINUTES_NANOS = TimeUnit.MINUTES.toNanos(2);

    Activity activity;
    private int currentVersion;


    private AppUpdateDialog(Activity activity, int currentVersion) {
        if (activity == null) throw new NullPointerException();
        this.activity = activity;
        this.currentVersion = currentVersion;
    }

    public static void checkForUpdates(Activity activity){
        if (activity == null) return;

        // Caching is allowed only once maintenance has lasted more than four minutes: with
        // maintenance first seen at time t, a call at t+5 min passes true and a call at t+3 min
        // passes false. Outside maintenance, maintenanceSince is negative, so the result is false.
        boolean cacheable = maintenanceSince >= 0 && System.nanoTime() > maintenanceSince + INTERVAL_4_MINUTES_NANOS;
        new ApiWimapStatus().setCacheable(cacheable).submit(r -> {
            // check for API status
            if (!r.success || r.getData() == null) {
                return;
            }
            WimapStatus status = (WimapStatus) r.getData();
            // if maintenance mode
            if (status.maintenance) {
                final long now = System.nanoTime();
                // Only the start of a maintenance run is recorded, so later maintenance results
                // keep the time that the four-minute rule measures from.
                if (maintenanceSince < 0) {
                    maintenanceSince = now;
                }
                // only show maintenance toast at interval
                if (now > lastMaintenanceToast + INTERVAL_2_MINUTES_NANOS) {
                    // The stamp is set before the toast, so toasts are at least two minutes apart;
                    // results at 0, 1 and 2.5 minutes show toasts at 0 and 2.5 only.
                    lastMaintenanceToast = now;

                    Toast.makeText(activity.getApplicationContext(), R.string.status_api_maintenance_toast, Toast.LENGTH_LONG).show();
                }
                // While maintenance is on, the version checks below are skipped entirely.
                return;
            } else {
                // Any non-maintenance result resets the run, so the next maintenance starts a
                // fresh four-minute window and caching is off until then.
                maintenanceSince = Long.MIN_VALUE;
            }

            // check for app update
            final int currentVersion = AppInfo.current.versionCode;
            final int requiredVersion = status.requiredVersion;
            final int suggestedVersion = status.suggestedVersion;
            // only show dialogs for cached results
            if (!r.cached) {
                return;
            }
            // if version is outdated, update is required (only required dialog will be shown)
            if (requiredVersion > currentVersion) {
                AppUpdateDialog updateDialog = new AppUpdateDialog(activity, currentVersion);
                updateDialog.logDialogEvent("show_required");
                // This dialog cannot be cancelled, so its button is the only way out; that button
                // opens the store and finishes the activity.
                new MaterialDialog.Builder(updateDialog.activity)
                        .cancelable(false)
                        .title(R.string.dialog_update_required_title)
                        .content(R.string.dialog_update_required_message)
                        .positiveText(R.string.dialog_update_required_button)
                        .onPositive(new UpdateRequiredClickListener(updateDialog))
                        .show();
            }
            // update is suggested (only suggested dialog will be shown)
            else if (suggestedVersion > currentVersion) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // Defaults to 0 when nothing was postponed. A stored value hides the dialog only
                // for exactly that suggested version, so a newer suggested version shows it again.
                int postponedVersion = prefs.getInt("update_app_postponed_version", 0);
                // only show if suggested version was not postponed
                if (postponedVersion != suggestedVersion) {
                    AppUpdateDialog updateDialog = new AppUpdateDialog(activity, currentVersion);
                    updateDialog.logDialogEvent("show_suggested");
                    // Back or an outside touch only logs the cancel, OK opens the store, and
                    // postpone stores suggestedVersion so this version is not offered again.
                    new MaterialDialog.Builder(updateDialog.activity)
                            .cancelable(true)
                            .title(R.string.dialog_update_suggested_title)
                            .content(R.string.dialog_update_suggested_message)
                            .positiveText(android.R.string.ok)
                            .negativeText(R.string.dialog_update_suggested_button_postpone)
                            .cancelListener(new UpdateDialogCancelListener(updateDialog))
                            .onPositive(new UpdateSuggestedOkListener(updateDialog))
                            .onNegative(new UpdatePostponeListener(updateDialog, suggestedVersion))
                            .show();
                }
            }
        });
    }

    /**
     * Builds a market: details URI for this app's package and starts it with
     * FLAG_ACTIVITY_NEW_TASK, so the store page opens in its own task.
     */
    final void openPlayStore() {
        String appId = activity.getPackageName();
        String mUri = String.format(Locale.US, "market://details?id=%s", appId);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUri))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Sends one event in the "update_app_dialog" category with the given action and the version
     * code as text; the null first argument and the trailing 0 are passed unchanged.
     */
    final void logDialogEvent(String action) {
        AnalyticsTracker2.getInstance(activity)
                .sendEvent(null, "update_app_dialog", action, String.valueOf(currentVersion), 0);
    }
}
