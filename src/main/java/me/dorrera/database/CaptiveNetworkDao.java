/*
 * Stores per-BSSID network records in the dorreraCaptive SQLite table and mirrors them in a static
 * in-memory map keyed by BSSID. loadAll fills that map from a full table scan on its first call
 * and answers from the map afterwards, while findByBssid checks the map before reading a single
 * row. save and deleteByBssid write through the shared DorreraDbHelper.instance and then update
 * the map only if it has already been loaded. Every method creates the shared helper from the
 * given context if it is still null, so whichever method runs first opens the database.
 */
package me.dorrera.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.dorrera.logging.Logger;

/**
 * SQLite table definition to save CaptiveNetworks found
 */
public final class CaptiveNetworkDao {

    /**
     * Null until loadAll runs; from then on loadAll answers only from this map, findByBssid looks
     * here first, and save and deleteByBssid keep it in step with the table.
     */
    public static HashMap<String,NetworkInfo2> captiveCache = null;

    private static List<NetworkInfo2> cachedCaptiveList;

    /**
     * Column names kept in fields because save writes by name; fromCursor instead reads by
     * position, so the order in CREATE_TABLE_SQL matters more than these names.
     */
    private static String confirmedColumn = "confirmed";
    private static String rssiColumn = "rssi";
    private static String textType = " TEXT";
    private static String integerType = " INTEGER";
    private static String columnSeparator = ",";
    private static String primaryKeyClause = "PRIMARY KEY";

    /**
     * Column order fixes the indexes read back: bssid 0, ssid 1, times 2, captive 3, date 4,
     * confirmed 5, open 6, rssi 7. bssid is the primary key, so save's replace overwrites the row
     * with the same BSSID instead of adding another. open defaults to 1, rssi has no default, the
     * rest default to 0.
     */
    static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS dorreraCaptive (bssid" + textType + columnSeparator
                    + "ssid" + textType + columnSeparator
                    + "times" + integerType + " DEFAULT 0 " + columnSeparator
                    + "captive" + integerType + " DEFAULT 0 " + columnSeparator
                    + "date" + integerType + " DEFAULT 0 " + columnSeparator
                    + confirmedColumn + integerType + " DEFAULT 0 " + columnSeparator
                    + "open" + integerType + " DEFAULT 1 " + columnSeparator
                    + rssiColumn + integerType + columnSeparator
                    + primaryKeyClause + "(bssid) )";

    /**
     * Each call returns a new ArrayList built from the map's values, so callers can change the
     * list without touching the cache; its order is HashMap order, not table order. The map is
     * created before the query, so an empty table still leaves a non-null empty map and later
     * calls never query again.
     */
    public static List<NetworkInfo2> loadAll(Context context) {
        List<NetworkInfo2> captiveList = null;
        if(captiveCache != null){
            captiveList = new ArrayList<>(captiveCache.values());
        }else{
            captiveCache = new HashMap<>();
            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }

            String query = "Select * FROM dorreraCaptive";
            SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            // An empty table makes moveToFirst false and nothing is added; otherwise the first row
            // is handled here and the while loop walks the rest, each keyed by column 0, the
            // primary key, so no two rows collide.
            if (cursor.moveToFirst()) {
                NetworkInfo2 info = fromCursor(cursor);
                captiveCache.put(cursor.getString(0), info);
                while (cursor.moveToNext()) {
                    info = fromCursor(cursor);
                    captiveCache.put(cursor.getString(0), info);
                }
            }
            cursor.close();
            if(captiveCache != null){
                captiveList = new ArrayList<>(captiveCache.values());
            }

        }
        return captiveList;
    }

    /**
     * A cache hit returns the stored object; a miss reads one row straight from the table without
     * adding it to the cache, so repeated misses query every time. No matching row gives null, but
     * a null bssid gives a new empty NetworkInfo2, so a null check alone does not tell a caller
     * whether a real record was found.
     */
    public static NetworkInfo2 findByBssid(Context context, String bssid) {
        NetworkInfo2 networkInfo = null;
        if(bssid != null){
            if(captiveCache != null && captiveCache.size() > 0 && captiveCache.get(bssid) != null){
                networkInfo = captiveCache.get(bssid);
            }else{

                if(DorreraDbHelper.instance == null){
                    DorreraDbHelper.instance = new DorreraDbHelper(context);
                }
                String query = "Select * FROM dorreraCaptive WHERE bssid = ?";
                SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();
                Cursor cursor = db.rawQuery(query, new String[]{bssid});
                // Same column-to-field mapping as fromCursor: times to protection, captive to
                // hasData, date to timestamp, confirmed to secured, open to enabled (true only for
                // exactly 1), rssi to rank.
                if (cursor.moveToFirst()) {
                    NetworkInfo2 found = new NetworkInfo2();
                    found.bssid = cursor.getString(0);
                    found.ssid = cursor.getString(1);
                    found.protection = cursor.getInt(2);
                    found.hasData = cursor.getInt(3) != 0;
                    found.timestamp = cursor.getLong(4);
                    found.secured = cursor.getInt(5) != 0;
                    found.enabled = cursor.getInt(6) == 1;
                    found.rank = cursor.getInt(7);

                    Logger.debug("BlackListDbHelper",
                            "findBlackListNetwork db: " + bssid + " - " + found.bssid + " - confirmed: " + found.secured);
                    networkInfo = found;
                }
                cursor.close();
            }

        }else{
            networkInfo = new NetworkInfo2();
        }
        return networkInfo;
    }

    private static NetworkInfo2 fromCursor(Cursor cursor) {
        NetworkInfo2 networkInfo = new NetworkInfo2();
        networkInfo.bssid = cursor.getString(0);
        networkInfo.ssid = cursor.getString(1);
        networkInfo.protection = cursor.getInt(2);
        networkInfo.hasData = cursor.getInt(3) != 0;
        networkInfo.timestamp = cursor.getLong(4);
        networkInfo.secured = cursor.getInt(5) != 0;
        networkInfo.enabled = cursor.getInt(6) == 1;
        networkInfo.rank = cursor.getInt(7);
        return networkInfo;
    }

    /**
     * Does nothing unless the record, its bssid and its ssid are all non-null. The confirmed
     * column is not copied from the secured field but recomputed as hasData or protection greater
     * than 0; for example hasData false and protection 2 store confirmed as 1. Booleans go into
     * ContentValues as 1 or 0.
     */
    public static void save(Context context, NetworkInfo2 dorreraNetworkStatus) {
        if(dorreraNetworkStatus != null && dorreraNetworkStatus.bssid != null && dorreraNetworkStatus.ssid != null){
            if(dorreraNetworkStatus.timestamp != 0 || (dorreraNetworkStatus.timestamp != 1)){
               System.currentTimeMillis();
            }
            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase database = DorreraDbHelper.instance.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            boolean secured = dorreraNetworkStatus.hasData || dorreraNetworkStatus.protection > 0;
            contentValues.put("bssid",dorreraNetworkStatus.bssid);
            contentValues.put("ssid",dorreraNetworkStatus.ssid);
            contentValues.put("times",dorreraNetworkStatus.protection);
            contentValues.put("captive",dorreraNetworkStatus.hasData);
            contentValues.put("date",dorreraNetworkStatus.timestamp);
            contentValues.put("open",dorreraNetworkStatus.enabled);
            contentValues.put(confirmedColumn,secured);
            contentValues.put(rssiColumn, dorreraNetworkStatus.rank);

            // replace works as an upsert on the bssid primary key: an existing row for this BSSID
            // is removed and the new values inserted.
            database.replace("dorreraCaptive", null, contentValues);

            cachedCaptiveList = null;

            // The cache is touched only if loadAll already ran; otherwise the next loadAll picks
            // the row up from the table. A fresh copy is stored, not the caller's object, and
            // secured is recomputed the same way as the confirmed column so cache and table agree.
            if(captiveCache != null){
                NetworkInfo2 info = new NetworkInfo2();
                info.ssid = dorreraNetworkStatus.ssid;
                info.bssid = dorreraNetworkStatus.bssid;
                info.protection = dorreraNetworkStatus.protection;
                info.hasData = dorreraNetworkStatus.hasData;
                info.timestamp = dorreraNetworkStatus.timestamp;
                info.enabled = dorreraNetworkStatus.enabled;
                info.secured = dorreraNetworkStatus.hasData || dorreraNetworkStatus.protection > 0;
                info.rank = dorreraNetworkStatus.rank;
                captiveCache.put(dorreraNetworkStatus.bssid, info);
            }

        }
    }

    /**
     * The return value comes from the existence query: true if a row matched and was deleted,
     * false if none matched, and true for a null bssid even though nothing is done. The cached
     * entry is removed whenever present, whether or not the table had the row.
     */
    public static boolean deleteByBssid(Context context, String bssid) {
        boolean result = false;

        if(bssid != null){
            String query = "Select * FROM dorreraCaptive WHERE bssid = ?";

            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{bssid});

            if (cursor.moveToFirst()) {
                db.delete("dorreraCaptive", "bssid = ?", new String[]{bssid});
                result = true;
            }
            cursor.close();

            cachedCaptiveList = null;


            if(captiveCache != null && captiveCache.get(bssid) != null){
                captiveCache.remove(bssid);
            }

        }else{
            result = true;
        }
        return result;
    }

}
