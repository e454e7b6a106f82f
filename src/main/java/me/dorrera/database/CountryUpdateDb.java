package me.dorrera.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import me.dorrera.logging.Logger;

/**
 * Tracks, per country code, when the network list was last loaded and how long to wait before the
 * next load.
 */
public final class CountryUpdateDb {

    private static String TEXT_TYPE = " TEXT";
    private static String INTEGER_TYPE = " INTEGER";
    private static String COLUMN_SEPARATOR = ",";
    private static String PRIMARY_KEY = "PRIMARY KEY";

    static final String CREATE_COUNTRY_UPDATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS countryUpdate ("+
            "countryCode" +          TEXT_TYPE + COLUMN_SEPARATOR +
            "timestamp" +          INTEGER_TYPE + COLUMN_SEPARATOR +
            "interval" +           INTEGER_TYPE + COLUMN_SEPARATOR +
            PRIMARY_KEY + "(countryCode) )";



    /**
     * Only the first row returned is checked, so at most one country is refreshed per call. A
     * refresh is due once now reaches timestamp plus interval. For example, a 6-day interval is
     * 518,400,000 ms after the stored time.
     */
    public static void checkCountryUpdates(Context context){
        if (DorreraDbHelper.instance == null) {
            DorreraDbHelper.instance = new DorreraDbHelper(context);
        }
        SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();
        String query = "SELECT * FROM countryUpdate";
        Cursor c = db.rawQuery(query, null);

        if (c != null) {
            if (c.moveToFirst()){
                long lastUpdate = c.getLong(c.getColumnIndex("timestamp"));
                long interval = c.getLong(c.getColumnIndex("interval"));

                if (System.currentTimeMillis() >= lastUpdate+interval) {
                    String countryCode = c.getString(c.getColumnIndex("countryCode"));
                    Logger.debug("UpdateNetworkDatabaseHelper", String.format("Update country: %s", countryCode));
                    // Passes the stored time, not now; the load task replaces it with its own
                    // start time before saving.
                    NetworkDataLoader.NetworkFileLoadTask nflt = new NetworkDataLoader.NetworkFileLoadTask(context, countryCode, lastUpdate);
                    nflt.execute();
                }
            }
            c.close();
        }
    }

    /**
     * nextInt(4) gives 0 to 3, so the interval is 5 to 8 days (432,000,000 to 691,200,000 ms). A
     * new interval is drawn on every save.
     */
    public static void saveCountryUpdate(Context context, String countryCode, long timestamp){
        Random random = new Random();
        int days = random.nextInt(4);
        long timestampIntervalMilis = TimeUnit.DAYS.toMillis(5) + TimeUnit.DAYS.toMillis(days);
        if (DorreraDbHelper.instance == null) {
            DorreraDbHelper.instance = new DorreraDbHelper(context);
        }
        SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();
        String query = "INSERT OR REPLACE INTO countryUpdate VALUES (?,?,?);";
        db.execSQL(query, new String[]{countryCode, String.valueOf(timestamp), String.valueOf(timestampIntervalMilis)});
    }

    /**
     * True only when no row exists for the country code. count(*) always returns exactly one row,
     * so column 0 can be read straight after moveToFirst.
     */
    public static boolean needsCountryUpdate(Context context, String countryCode){
        boolean needsCountryUpdate = true;
        if (DorreraDbHelper.instance == null) {
            DorreraDbHelper.instance = new DorreraDbHelper(context);
        }
        SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();
        String query = "SELECT count(*) FROM countryUpdate WHERE countryCode = ?";
        Cursor cursor = db.rawQuery(query, new String[]{countryCode});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        if(count != 0){
            needsCountryUpdate = false;
        }

        return needsCountryUpdate;
    }

    /**
     * Runs checkCountryUpdates off the main thread.
     */
    public static final class CountryCheckTask extends AsyncTask {

        Context appContext;

        public CountryCheckTask(Context appContext){
            this.appContext = appContext;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            checkCountryUpdates(appContext);
            return null;
        }
    }

    /**
     * Runs saveCountryUpdate off the main thread.
     */
    public static final class CountryUpdateTask extends AsyncTask {

        Context appContext;
        String countryCode;
        long timestamp;

        public CountryUpdateTask(Context context, String countryCode, long timestamp){
            this.appContext = context;
            this.countryCode = countryCode;
            this.timestamp = timestamp;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            saveCountryUpdate(appContext, countryCode, timestamp);
            return null;
        }
    }
}
