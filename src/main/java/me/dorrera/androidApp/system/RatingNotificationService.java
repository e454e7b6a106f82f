/*
 * Decides whether to show a one-time app rating notification and handles taps on it.
 * scheduleWeeklyAlarm sets a repeating Saturday 11:00 alarm whose broadcast goes to
 * RatingNotificationReceiver, which starts this service. A plain start runs a chain of gates,
 * cheapest first with the server points lookup last, and shows the notification only if all of
 * them pass. A start with the "open_ps" action comes from tapping that notification and opens the
 * store listing. The "rat_notif_showed_ts" preference is the only state kept between runs.
 */
package me.dorrera.androidApp.system;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsLogger;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import logging.Logger;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.androidApp.data.NetworkHistory;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiGamificationProfile;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.processing.Cacheable;

public class RatingNotificationService extends IntentService {

    /**
     * 3 days is 259,200,000 ms.
     */
    private final static long RECENT_INSTALL_WINDOW = TimeUnit.DAYS.toMillis(3);

    public RatingNotificationService() {
        super("Dorrera Rating Notification Service");
    }

    public static void scheduleWeeklyAlarm(final Context context) {
        final Calendar calendar = Calendar.getInstance(Locale.getDefault());

        final int day = calendar.get(Calendar.DAY_OF_WEEK);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // On Saturday at 14:00, a week is added, so the alarm lands on next Saturday at 11:00. On
        // Saturday at 10:00, it stays today at 11:00. On a Wednesday, setting DAY_OF_WEEK moves
        // within the same week to the coming Saturday.
        if(day == Calendar.SATURDAY && hour >= 11) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1); // on saturday after alarm, next will be next week
        }

        // always set the time to saturday 11 local time!
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        // Seconds and milliseconds are not reset, so the trigger time keeps the current ones.
        calendar.set(Calendar.MINUTE, 0);

        final Intent alarmIntent = new Intent(context, RatingNotificationReceiver.class);
        // Request code 0 with the same intent yields a matching PendingIntent on every call, so a
        // repeated call replaces the earlier alarm rather than adding another.
        final PendingIntent ratingPendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // set a weekly alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, ratingPendingIntent);
    }

    private boolean isRecentlyInstalled() {
        try {
            final PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            final long installTime = pi.firstInstallTime;
            // Returns true when the first install time falls within the last 3 days, which makes
            // onHandleIntent stop.
            return installTime >= (System.currentTimeMillis() - RECENT_INSTALL_WINDOW);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("error obtaining package info");
            return false; // allow this to run though..
        }
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        final String openPsUri = String.format(Locale.US, "market://details?id=%s", getPackageName());
        final Intent openPsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openPsUri));

        // The tap path skips every gate and never touches the shown timestamp.
        if ("open_ps".equals(intent.getAction())) {

            AnalyticsTracker2.getInstance(this).sendEvent(null, "rating_notification", "clicked", null, 0);
            AppEventsLogger.newLogger(this, "YOUR_FACEBOOK_APP_ID").logEvent("rating_notification_clicked", null);
            startActivity(openPsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            return;
        }

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final long ts = sp.getLong("rat_notif_showed_ts", 0);

        // Any nonzero timestamp means the notification was already shown, so every later alarm
        // ends here.
        if(ts != 0){
            return;
        }

        // filter on language.
        final String lang = Locale.getDefault().getLanguage();
        // Only the language codes are compared, so any English or Italian locale passes whatever
        // its country.
        final boolean servedCountry = Locale.ENGLISH.getLanguage().equals(lang) ||
                Locale.ITALIAN.getLanguage().equals(lang);

        if(!servedCountry) {
            return;
        }

        // make sure app has been installed for at least 3 days, else skip it.
        if(isRecentlyInstalled()){
            return;
        }

        // make sure we have 'google play store' installed.
        if(getPackageManager().queryIntentActivities(openPsIntent, 0).size() <= 0){
            return;
        }

        // make sure user has >= 3 connections with unique ssids.
        DistinctNetworkCounter counter = new DistinctNetworkCounter();
        // The counter is set as the store's index filter and removeLast is called. accept answers
        // false for each entry, and successCount is read afterwards.
        CacheManager.getInstance(this).getStore(NetworkHistory.class).setIndexFilter(counter).removeLast();
        if(counter.successCount < 3){
            return;
        }

        // make sure user has a dorrera account
        final DorreraUser user = DorreraUser.getCached(this);
        if(user == null) {
            return;
        }

        // make sure user has >= 1000 points
        boolean hasEnoughPoints = false;

        final String uid = user.cacheKey();
        final ApiGamificationProfile req = new ApiGamificationProfile(uid);
        // The profile request comes after all the local checks, and its result is read right away;
        // a failed request counts as too few points.
        final ApiResult res = RequestManager.getInstance().enqueue(req);

        if(res.success){
            final GamificationUser gu = (GamificationUser) res.getData();
            hasEnoughPoints = gu.points >= 1000;
        }

        if(!hasEnoughPoints) {
            return;
        }

        // with all this in line, show the notification !
        NotificationHelper helper = NotificationHelper.getInstance(this);

        // Tapping the notification restarts this service with "open_ps", and FLAG_UPDATE_CURRENT
        // keeps a single PendingIntent for request code 0.
        Intent actionIntent = new Intent(helper.context, RatingNotificationService.class);
        actionIntent.setAction("open_ps");

        PendingIntent action = PendingIntent.getService(helper.context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String title = helper.context.getString(R.string.notification_rating_title);
        final String text = helper.context.getString(R.string.notification_rating_message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(helper.context)
                .setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder = builder.setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(text));
        builder.setContentIntent(action);
        builder = builder.setSmallIcon(R.drawable.ic_logo);
        builder.setColor(ContextCompat.getColor(helper.context, R.color.dorrera_blue));
        builder = builder.setOnlyAlertOnce(true).setDefaults(2);
        // The timestamp is written only after notify, so a run stopped by any gate stores nothing
        // and the next weekly alarm checks again.
        helper.notificationManager.notify(523702, builder.build());
        AnalyticsTracker2.getInstance(this).sendEvent(null, "rating_notification", "launched", null, 0);
        AppEventsLogger.newLogger(this, "YOUR_FACEBOOK_APP_ID").logEvent("rating_notification_launched", null);

        // have shown notification - never show again.
        sp.edit().putLong("rat_notif_showed_ts", System.currentTimeMillis()).apply();
    }


    // count # successful connects on different SSIDs
    private final static class DistinctNetworkCounter implements IndexedFilter {
        /**
         * Holds network names from successful entries; its size, not the number of successes,
         * becomes successCount.
         */
        private final Set<String> distinctUsers = new HashSet<>();
        public int successCount = 0;

        @Override
        public final boolean accept(final int index, final Cacheable object) {
            NetworkHistory history = (NetworkHistory)object;
            // Successes on networks A, B, A and C give the set {A, B, C}, so successCount is 3 and
            // the gate passes; failed entries add nothing.
            if(history.outcome == NetworkHistory.Outcome.SUCCESS) {
                distinctUsers.add(history.networkName);
                successCount = distinctUsers.size();
            }
            return false;
        }
    }
}
