/*
 * Keeps NetworkDetails records in the metricsData table, one row per identifier column value,
 * cached in a private static map keyed by the facebookId field, which is what save writes into
 * that column. loadAll fills the cache; findByIdentifier tries the cache, then the table, adding
 * the result to a loaded cache. save upserts the row and updates the loaded cache or loads it, and
 * deleteByIdentifier removes both row and cached entry. All methods share
 * DorreraDbHelper.instance, created from the caller's context when still null.
 */
package me.dorrera.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SQLite table definition to save Networks connected and metrics to calculate
 */
public final class MetricsDataDao {
    /**
     * Null until loadAll runs, directly or through save. Keys are facebookId values, which equal
     * the identifier column.
     */
    private  static HashMap<String,NetworkDetails> metricsCache;

    private static String textType = " TEXT";
    private static String integerType = " INTEGER";
    private static String realType = " REAL";
    private static String columnSeparator = ",";
    private static String primaryKeyClause = "PRIMARY KEY";
    /**
     * Column order gives fromCursor's indexes 0 to 19; column 15, availability, is neither read
     * nor written here. The identifier primary key makes save's replace overwrite the row with the
     * same identifier. first_connection is declared REAL but only ever receives 1 or 0.
     */
    static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS metricsData (bssid" + textType + columnSeparator
                    + "ssid" + textType + columnSeparator
                    + "endConnectionTime" + integerType + columnSeparator
                    + "startConnectionTime" + integerType + columnSeparator
                    + "kiloBytesRcv" + integerType + columnSeparator
                    + "kiloBytesSnd" + integerType + columnSeparator
                    + "duration" + integerType + columnSeparator
                    + "id" + textType + columnSeparator
                    + "end" + integerType + columnSeparator
                    + "age" + integerType + columnSeparator
                    + "gender" + textType + columnSeparator
                    + "country" + textType + columnSeparator
                    + "language" + textType + columnSeparator
                    + "mail" + textType + columnSeparator
                    + "identifier" + textType + columnSeparator
                    + "availability" + textType + columnSeparator
                    + "exchanged" + integerType + columnSeparator
                    + "lat" + realType + columnSeparator
                    + "lng" + realType + columnSeparator
                    + "first_connection" + realType + columnSeparator
                    + primaryKeyClause + "(identifier) )";


    /**
     * Run by onUpgrade for files older than version 2, whose metricsData table predates this
     * column.
     */
    static final String ADD_FIRST_CONNECTION_SQL =
            "ALTER TABLE metricsData ADD COLUMN first_connection" + realType + ";";

    /**
     * Rows whose identifier column is NULL are skipped, so they never appear in the cache or in
     * the returned list. Each call returns a new list copy, and an empty table still leaves an
     * empty non-null map.
     */
    public static List<NetworkDetails> loadAll(Context context) {
        List<NetworkDetails> metricsList = null;
        if(metricsCache != null){
            metricsList = new ArrayList<>(metricsCache.values());
        }else{
            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }

            String query = "Select * FROM metricsData";
            SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            metricsCache = new HashMap<>();

            if (cursor.moveToFirst()) {
                NetworkDetails info = fromCursor(cursor);
                if(info.facebookId != null){
                    metricsCache.put(info.facebookId, info);
                }
                while (cursor.moveToNext()) {
                    info = fromCursor(cursor);
                    if(info.facebookId != null){
                        metricsCache.put(info.facebookId, info);
                    }
                }
            }
            cursor.close();

            if(metricsCache != null){
                metricsList = new ArrayList<>(metricsCache.values());
            }

        }
        return metricsList;
    }



    /**
     * The local metricsCache hides the static field. A null identifier returns null without a
     * query. On the table path the result is put into a loaded cache even when it is null, so a
     * later call for the same identifier misses the cache and queries again.
     */
    public static NetworkDetails findByIdentifier(Context context, String identifier) {
        NetworkDetails metricsCache = null;
        if(MetricsDataDao.metricsCache != null && identifier != null && MetricsDataDao.metricsCache.get(identifier) != null){
            metricsCache = MetricsDataDao.metricsCache.get(identifier);
        }else{
            if(identifier != null){
                if(DorreraDbHelper.instance == null){
                    DorreraDbHelper.instance = new DorreraDbHelper(context);
                }
                String query = "Select * FROM metricsData WHERE identifier = ?";
                SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();
                Cursor cursor = db.rawQuery(query, new String[]{identifier});
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    metricsCache = fromCursor(cursor);
                }
                cursor.close();
                if(MetricsDataDao.metricsCache != null){
                    MetricsDataDao.metricsCache.put(identifier, metricsCache);
                }

            }
        }
        return metricsCache;
    }

    /**
     * Columns 4 and 5 (kiloBytesRcv, kiloBytesSnd) fill both the timestamps array and
     * startTime/endTime; save writes startTime and endTime back to those columns, so they
     * round-trip. Column 7 id goes to bssid, 8 end to connected, 14 identifier to facebookId, 16
     * exchanged to lastUpdate, 19 first_connection to active (true only for exactly 1).
     */
    private static NetworkDetails fromCursor(Cursor cursor) {
        NetworkDetails info = new NetworkDetails();

        info.name = cursor.getString(0);
        info.category = cursor.getString(1);
        info.createdTime = cursor.getLong(2);
        info.updatedTime = cursor.getLong(3);
        info.timestamps = new long[]{cursor.getLong(4), cursor.getLong(5)};
        info.startTime = cursor.getLong(4);
        info.endTime = cursor.getLong(5);
        info.size = cursor.getLong(6);
        info.bssid = cursor.getString(7);
        info.connected = cursor.getInt(8) != 0;
        info.status = cursor.getInt(9);
        info.location = cursor.getString(10);
        info.venueName = cursor.getString(11);
        info.venueCategory = cursor.getString(12);
        info.picture = cursor.getString(13);
        info.facebookId = cursor.getString(14);
        info.lastUpdate = cursor.getLong(16);
        info.latitude = cursor.getDouble(17);
        info.longitude = cursor.getDouble(18);
        info.active = cursor.getInt(19) == 1;

        return info;
    }

    /**
     * Ignored unless metrics, its name and its category are non-null. The timestamps array is not
     * written; only startTime and endTime are.
     */
    public static void save(Context context, NetworkDetails metrics) {
        if(metrics != null && metrics.name != null && metrics.category != null){
            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase database = DorreraDbHelper.instance.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("bssid",metrics.name);
            contentValues.put("ssid",metrics.category);
            contentValues.put("endConnectionTime",metrics.createdTime);
            contentValues.put("startConnectionTime",metrics.updatedTime);
            contentValues.put("kiloBytesRcv",metrics.startTime);
            contentValues.put("kiloBytesSnd",metrics.endTime);
            contentValues.put("duration",metrics.size);
            contentValues.put("id",metrics.bssid);
            contentValues.put("end",metrics.connected);
            contentValues.put("age",metrics.status);
            contentValues.put("gender",metrics.location);
            contentValues.put("country",metrics.venueName);
            contentValues.put("language",metrics.venueCategory);
            contentValues.put("mail",metrics.picture);
            contentValues.put("exchanged",metrics.lastUpdate);
            contentValues.put("lat",metrics.latitude);
            contentValues.put("lng",metrics.longitude);
            contentValues.put("identifier",metrics.facebookId);
            // Written as 1 or 0 so fromCursor's test for exactly 1 recovers the flag.
            contentValues.put("first_connection",metrics.active ? 1: 0);

            database.replace("metricsData", null, contentValues);

            // The caller's own object is cached, not a copy. With no cache yet, loadAll reads the
            // whole table, including this new row when its identifier is non-null.
            if(metricsCache != null){
                metricsCache.put(metrics.facebookId,metrics);
            }else{
                loadAll(context);
            }

        }
    }

    /**
     * A null identifier returns false without touching the database. Returns true only when the
     * existence query found a row, and only then is the cached entry removed.
     */
    public static boolean deleteByIdentifier(Context context, String identifier) {
        boolean result = false;

        if(identifier != null){
            String query = "Select * FROM metricsData WHERE identifier = ?";

            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{identifier});

            if (cursor.moveToFirst()) {
                db.delete("metricsData", "identifier = ?", new String[]{identifier});
                result = true;
            }
            cursor.close();



            if(result && metricsCache != null && metricsCache.get(identifier) != null){
                metricsCache.remove(identifier);
            }

        }
        return result;
    }

}
