/*
 * Turns a JSON array of notifications into MyNotification objects and picks the one to show the
 * logged-in user by age bracket, gender and language, falling back to an untargeted entry. One
 * instance is kept per process and built around the application context, with a main-looper
 * Handler and a RefreshRunnable bound to it. VenueIconTask fetches an icon bitmap through Picasso
 * on a background thread.
 */
package me.dorrera.androidApp.connect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.data.MyNotification;
import me.dorrera.util.AppContexts;
import me.dorrera.util.JsonUtils;
import timber.log.Timber;

/**
 * Singleton that parses notifications and picks the one to show to the current user
 */
public final class NotificationManager2 {

    /**
     * SimpleDateFormat is not thread-safe, so every parse synchronizes on this shared instance.
     * Parsed text is read in the device's default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    //Singleton instance
    private static NotificationManager2 instance;
    //Default Context
    Context context;
    final Handler handler;
    final Runnable refresher;
    private static final Object lock = new Object();

    /**
     * The application context is stored, so the long-lived singleton does not keep a shorter-lived
     * context such as an Activity.
     */
    private NotificationManager2(Context context) {
        this.context = AppContexts.getApplication(context);
        handler = new Handler(this.context.getMainLooper());
        refresher = new RefreshRunnable(this);
    }

    //////////////////////////////////////
    // Public Methods
    //////////////////////////////////////

    /**
     * Parses MyNotification items from a JSON array
     */
    public static List<MyNotification> parseNotifications(JsonArray jsonNotifications) {
        // A null or empty array yields an empty list, never null.
        List<MyNotification> notifications = new ArrayList<MyNotification>();
        // One Calendar is reused for all items; each successful parse sets its time afresh before
        // the millis are read.
        Calendar notificationCal = Calendar.getInstance();

        if (jsonNotifications != null && jsonNotifications.size() > 0) {

            for (int i = 0; i < jsonNotifications.size(); i++) {
                MyNotification notification = new MyNotification();
                // Gson's getAsJsonObject throws if an element is not a JSON object, which aborts
                // the whole parse.
                JsonObject o = jsonNotifications.get(i).getAsJsonObject();

                // Flags arrive as integers with 0 passed as the default, so a missing key reads as
                // false and any nonzero value reads as true.
                notification.hasTarget = JsonUtils.getInt(o.get("has_target"), 0) != 0;
                notification.idNotification = JsonUtils.getString(o.get("id_notification"));
                notification.title = JsonUtils.getString(o.get("title"));
                notification.message = JsonUtils.getString(o.get("message"));
                notification.image = JsonUtils.getString(o.get("image"));

                // Without target_specification, the gender, language and age fields keep their
                // defaults.
                JsonObject target = JsonUtils.getJsonObject(o.get("target_specification"));
                if(target != null) {
                    notification.targetGender = JsonUtils.getString(target.get("gender"));
                    notification.languageFilter = JsonUtils.getString(target.get("language_filter"));

                    JsonObject age = JsonUtils.getJsonObject(target.get("age"));
                    if(age != null) {
                        notification.age20 = JsonUtils.getInt(age.get("age_20"), 0) != 0;
                        notification.age2030 = JsonUtils.getInt(age.get("age_20_30"), 0) != 0;
                        notification.age3040 = JsonUtils.getInt(age.get("age_30_40"), 0) != 0;
                        notification.age4050 = JsonUtils.getInt(age.get("age_40_50"), 0) != 0;
                        notification.age50 = JsonUtils.getInt(age.get("age_50"), 0) != 0;
                    }
                }

                // A malformed updated_at sets updatedAt to 0; a missing one leaves the field as
                // constructed.
                try {
                    String updatedAt = JsonUtils.getString(o.get("updated_at"));
                    if(updatedAt != null) {
                        synchronized (dateFormat) {
                            notificationCal.setTime(dateFormat.parse(updatedAt));
                        }
                        notification.updatedAt = notificationCal.getTimeInMillis();
                    }
                } catch(ParseException ex) {
                    notification.updatedAt = 0;
                    ex.printStackTrace();
                }

                notifications.add(notification);
            }
        }

        return notifications;
    }

    /**
     * Returns the singleton instance, creating it on first use
     */
    public static NotificationManager2 getInstance(Context context) {
        // A null context fails immediately, before any lock is taken.
        if (context == null) throw new NullPointerException();
        // Creation happens under the lock, so concurrent first calls build only one instance;
        // contexts passed on later calls are ignored.
        synchronized (lock) {
            if (instance == null) {
                instance = new NotificationManager2(context);
            }
            return instance;
        }
    }

    /**
     * Returns the first targeted notification matching the user's age, gender and language,
     * otherwise the last one without a target
     */
    public final MyNotification findNotification(List<MyNotification> notifications) {
        MyNotification fallback = null;
        // When no user is logged in, the list is not read and null is returned.
        if(DorreraUser.isLoggedIn(context)) {
            for(MyNotification notification : notifications) {
                if(notification != null && notification.hasTarget) {

                    DorreraUser user = DorreraUser.getCached(context);
                    String gender = user.gender;
                    Date birthday = user.birthday;
                    int age = 0;
                    // The language compared is the default locale's lowercased language, cut at
                    // the first underscore.
                    String language = Locale.getDefault().getLanguage().toLowerCase().split("_")[0];

                    // Age is counted in whole years: if the birthday's month and day have not yet
                    // come this year, one year is dropped. For example, a year difference of 30
                    // with the birthday five days ahead gives 29.
                    if(birthday != null) {
                        Calendar b = new GregorianCalendar();
                        b.setTime(birthday);
                        Calendar today = Calendar.getInstance();

                        int diff_year = today.get(Calendar.YEAR) - b.get(Calendar.YEAR);
                        int diff_month = today.get(Calendar.MONTH) - b.get(Calendar.MONTH);
                        int diff_day = today.get(Calendar.DATE) - b.get(Calendar.DATE);
                        if (diff_month < 0 || (diff_month == 0 && diff_day < 0)) {
                            diff_year = diff_year - 1;
                        }
                        age = diff_year;
                    }

                    boolean isDisplayed = false;

                    // An age of 0, from a missing birthday or an age under one year, leaves
                    // isDisplayed false, so targeted entries never match. Upper bounds are
                    // inclusive: age 30 matches age2030, not age3040. An entry with no age flag
                    // set matches any age above 0.
                    if(age != 0) {
                        if(notification.age20 && 1 < age && age <= 20) isDisplayed = true;
                        else if(notification.age2030 && 20 < age && age <= 30) isDisplayed = true;
                        else if(notification.age3040 && 30 < age && age <= 40) isDisplayed = true;
                        else if(notification.age4050 && 40 < age && age <= 50) isDisplayed = true;
                        else if(notification.age50 && age > 50) isDisplayed = true;
                        else if(!notification.age20 && !notification.age2030 && !notification.age3040 && !notification.age4050 && !notification.age50) isDisplayed = true;
                    }

                    // A null target gender or "b" matches every user; otherwise it must equal the
                    // user's gender exactly.
                    boolean isGender = (notification.targetGender == null || notification.targetGender.equals("b") || notification.targetGender.equals(gender));
                    // The filter is lowercased before comparison, so its case does not matter.
                    boolean isLanguage = (notification.languageFilter == null || notification.languageFilter.toLowerCase().equals(language));

                    if(isDisplayed && isGender && isLanguage) {
                        return notification; 
                    }
                } else {
                    //remember the last notification without a target
                    fallback = notification;
                }
            }
        }

        // Each entry that fails the target check replaces the fallback, so the last one seen wins;
        // the result is null when there is none.
        return fallback;
    }

    /**
     * The pre-execute, progress and post-execute hooks are empty, so the loaded bitmap is not used
     * after doInBackground returns it.
     */
    final class VenueIconTask extends AsyncTask {

        private String iconUrl;

        public VenueIconTask(String url) {
            if (url == null) {
                throw new NullPointerException();
            }
            this.iconUrl = url;
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadBitmap();
        }

        @Override
        protected final void onProgressUpdate(Object[] values) {

        }

        @Override
        protected final void onPostExecute(Object source) {
        }

        /**
         * Loads the icon bitmap
         *
         * @return the bitmap, or null if loading failed
         */
        private Bitmap loadBitmap() {
            Bitmap bigImage = null;
            try {
                // Picasso's get() loads synchronously, which is why it runs in doInBackground. Any
                // failure is logged with the URL and null is returned.
                bigImage = Picasso.with(context).load(iconUrl).get();
            } catch (Exception ex) {
                Timber.e("error loading venue icon from %s", iconUrl);
            }

            return bigImage;
        }
    }
}
