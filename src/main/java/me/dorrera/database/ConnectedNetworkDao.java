/*
 * Persists one row per BSSID of connection metrics, covering byte counters, connection times and
 * counts, position and last-failure data, in the networksConnected table, with a public static map
 * cache keyed by BSSID. loadAll builds the cache from rows whose saved flag is 0; findByBssid
 * tries the cache, then the table. save upserts the row and then either updates the loaded cache
 * or loads it, and deleteByBssid removes both row and cached entry. All methods share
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
public final class ConnectedNetworkDao {
    /**
     * Null until loadAll runs, directly or through save. loadAll fills it only with saved = 0
     * rows, but save puts any entry, including one whose savedNetwork is true, so the map can hold
     * entries loadAll would have skipped.
     */
    public static HashMap<String,ConnectedNetworkEntry> connectedCache;

    private static String textType = " TEXT";
    private static String integerType = " INTEGER";
    private static String realType = " REAL";
    private static String columnSeparator = ",";
    private static String primaryKeyClause = "PRIMARY KEY";
    /**
     * fromCursor reads by position in this order, bssid at 0 through byteUploadEndConnection at
     * 28. Columns 2 to 7 (timeRemanaing through timeThreshold) and 19 (availability) are never
     * read or written by this class, so rows inserted here leave them NULL. The bssid primary key
     * makes save's replace an upsert.
     */
    static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS networksConnected (bssid" + textType + columnSeparator
                    + "ssid" + textType + columnSeparator
                    + "timeRemanaing" + integerType + columnSeparator
                    + "byteRemaining" + integerType + columnSeparator
                    + "bytes" + integerType + columnSeparator
                    + "thresholdReached" + integerType + columnSeparator
                    + "byteThreshold" + integerType + columnSeparator
                    + "timeThreshold" + integerType + columnSeparator
                    + "firstConnection" + integerType + columnSeparator
                    + "byteStartConnection" + integerType + columnSeparator
                    + "byteEndConnection" + integerType + columnSeparator
                    + "timeStartConnection" + integerType + columnSeparator
                    + "lastUpdateTime" + integerType + columnSeparator
                    + "connectionTimes" + integerType + columnSeparator
                    + "connectionTimeTotal" + integerType + columnSeparator
                    + "connectionByteTotal" + integerType + columnSeparator
                    + "saved" + integerType + columnSeparator
                    + "lat" + realType + columnSeparator
                    + "lng" + realType + columnSeparator
                    + "availability" + textType + columnSeparator
                    + "firstConnectionByte" + integerType + columnSeparator
                    + "eligibility" + textType + columnSeparator
                    + "timeLastFailure" + integerType + columnSeparator
                    + "errorTimes" + integerType + columnSeparator
                    + "rssiLastFailure" + integerType + columnSeparator
                    + "byteDownloadStartConnection" + integerType + columnSeparator
                    + "byteDownloadEndConnection" + integerType + columnSeparator
                    + "byteUploadStartConnection" + integerType + columnSeparator
                    + "byteUploadEndConnection" + integerType + columnSeparator
                    + primaryKeyClause + "(bssid) )";

    /**
     * Returns a new list copy of the cached values. The query sorts by connectionByteTotal
     * descending, but the rows pass through a HashMap, so the returned list does not keep that
     * order. An empty result still leaves an empty non-null map, so later calls stop querying.
     */
    public static List<ConnectedNetworkEntry> loadAll(Context context) {
        List<ConnectedNetworkEntry> connectedList = null;
        if(connectedCache != null){
            connectedList = new ArrayList<>(connectedCache.values());
        }else{
            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }

            String query = "Select * FROM networksConnected WHERE saved =  0 ORDER BY connectionByteTotal DESC";
            SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);
            connectedCache = new HashMap<>();
            if (cursor.moveToFirst()) {
                ConnectedNetworkEntry info = fromCursor(cursor);
                connectedCache.put(info.bssid, info);
                while (cursor.moveToNext()) {
                    info = fromCursor(cursor);
                    connectedCache.put(info.bssid, info);

                }
            }
            cursor.close();
            if(connectedCache != null){
                connectedList = new ArrayList<>(connectedCache.values());
            }

        }
        return connectedList;
    }

    /**
     * The local variable named connectedCache hides the static field, which is why the field is
     * reached through the class name. A cache hit is returned whatever its saved flag; on a miss
     * only a saved = 0 row is read, and it is not added to the cache. String.valueOf turns a null
     * bssid into the text "null" for the query. No row gives null.
     */
    public static ConnectedNetworkEntry findByBssid(Context context, String bssid) {
        ConnectedNetworkEntry connectedCache = null;
        if(ConnectedNetworkDao.connectedCache != null && ConnectedNetworkDao.connectedCache.get(bssid) != null){
            connectedCache = ConnectedNetworkDao.connectedCache.get(bssid);
        }else{
            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            String query = "Select * FROM networksConnected WHERE bssid = ? AND saved =  0";
            SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bssid)});

            if (cursor.moveToFirst()) {
                connectedCache = fromCursor(cursor);
            }
            cursor.close();
        }

        return connectedCache;
    }

    /**
     * Positional mapping that must match save's column names: 8 firstConnection to
     * firstConnectionTime, 9 and 10 byteStart/EndConnection to previousTotalBytes and totalBytes,
     * 11 timeStartConnection to previousUpdateTime, 12 lastUpdateTime, 13 to 16 counts, totals and
     * saved, 17 and 18 position, 20 firstConnectionByte to firstTotalBytes, 21 eligibility to
     * type, 22 to 24 failure time, count and rssi, 25 to 28 download and upload start/end to
     * previousRxBytes, rxBytes, previousTxBytes, txBytes.
     */
    private static ConnectedNetworkEntry fromCursor(Cursor cursor) {
        ConnectedNetworkEntry info = new ConnectedNetworkEntry();

        info.bssid = cursor.getString(0);
        info.ssid = cursor.getString(1);

        info.lastUpdateTime = cursor.getLong(12);
        info.previousTotalBytes = cursor.getLong(9);
        info.totalBytes = cursor.getLong(10);
        info.previousUpdateTime = cursor.getLong(11);
        info.connectionCount = cursor.getInt(13);
        info.timeTotal = cursor.getLong(14);
        info.dataTotal = cursor.getLong(15);
        info.savedNetwork = cursor.getInt(16) != 0;
        info.latitude = cursor.getDouble(17);
        info.longitude = cursor.getDouble(18);
        info.firstConnectionTime = cursor.getLong(8);
        info.firstTotalBytes = cursor.getLong(20);
        info.type = cursor.getString(21);
        info.errorTimestamp = cursor.getLong(22);
        info.errorTimes = cursor.getInt(23);
        info.rssi = cursor.getInt(24);
        info.previousRxBytes = cursor.getLong(25);
        info.rxBytes = cursor.getLong(26);
        info.previousTxBytes = cursor.getLong(27);
        info.txBytes = cursor.getLong(28);



        return info;
    }

    /**
     * Ignored unless the entry, its bssid and its ssid are all non-null. The caller's own object
     * goes into the cache, not a copy, so later changes to it show up in the cache before the next
     * save.
     */
    public static void save(Context context, ConnectedNetworkEntry connectedNetworkEntry) {
        if(connectedNetworkEntry != null && connectedNetworkEntry.bssid != null && connectedNetworkEntry.ssid != null){
            if(DorreraDbHelper.instance == null){
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase database = DorreraDbHelper.instance.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put("bssid",connectedNetworkEntry.bssid);
            contentValues.put("ssid",connectedNetworkEntry.ssid);
            contentValues.put("firstConnection",connectedNetworkEntry.firstConnectionTime);
            contentValues.put("firstConnectionByte",connectedNetworkEntry.firstTotalBytes);
            contentValues.put("lastUpdateTime",connectedNetworkEntry.lastUpdateTime);
            contentValues.put("byteStartConnection",connectedNetworkEntry.previousTotalBytes);
            contentValues.put("byteEndConnection",connectedNetworkEntry.totalBytes);
            contentValues.put("timeStartConnection",connectedNetworkEntry.previousUpdateTime);
            contentValues.put("connectionTimes",connectedNetworkEntry.connectionCount);
            contentValues.put("connectionTimeTotal",connectedNetworkEntry.timeTotal);
            contentValues.put("connectionByteTotal",connectedNetworkEntry.dataTotal);
            // Stored as 1 or 0; a row written with true is left out by loadAll and by the table
            // path of findByBssid.
            contentValues.put("saved",connectedNetworkEntry.savedNetwork);
            contentValues.put("lat",connectedNetworkEntry.latitude);
            contentValues.put("lng",connectedNetworkEntry.longitude);
            contentValues.put("eligibility",connectedNetworkEntry.type);
            contentValues.put("timeLastFailure",connectedNetworkEntry.errorTimestamp);
            contentValues.put("errorTimes",connectedNetworkEntry.errorTimes);
            contentValues.put("rssiLastFailure",connectedNetworkEntry.rssi);
            contentValues.put("byteDownloadStartConnection",connectedNetworkEntry.previousRxBytes);
            contentValues.put("byteDownloadEndConnection",connectedNetworkEntry.rxBytes);
            contentValues.put("byteUploadStartConnection",connectedNetworkEntry.previousTxBytes);
            contentValues.put("byteUploadEndConnection",connectedNetworkEntry.txBytes);


            database.replace("networksConnected", null, contentValues);
            // When the cache was never loaded, loadAll reads the whole table, including the row
            // just written if its saved flag is 0, so the cache starts complete rather than
            // holding only this entry.
            if(connectedCache != null){
                connectedCache.put(connectedNetworkEntry.bssid,connectedNetworkEntry);
            }else{
                loadAll(context);
            }


        }
    }

    /**
     * There is no null guard: String.valueOf makes a null bssid the text "null". Returns true only
     * when the existence query found a row, and only then is the cached entry removed.
     */
    public static boolean deleteByBssid(Context context, String bssid) {
        boolean result = false;

        String query = "Select * FROM networksConnected WHERE bssid = ?";

        if(DorreraDbHelper.instance == null){
            DorreraDbHelper.instance = new DorreraDbHelper(context);
        }
        SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bssid)});

        if (cursor.moveToFirst()) {
            db.delete("networksConnected", "bssid = ?", new String[]{String.valueOf(bssid)});
            result = true;
        }
        cursor.close();



        if(result && connectedCache != null && connectedCache.get(bssid) != null){
            connectedCache.remove(bssid);
        }

        return result;
    }

}
