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
 * Holds per-SSID removal records in NetworksNoRemoved, with an in-memory map built lazily on the
 * first full read.
 */
public final class NoRemovedNetworkDb {

    /**
     * Stays null until getAllNoRemoved runs. Once it is built, addNoRemoved and removeNoRemoved
     * keep it in step with the table. Keyed by ssid, like the table's primary key.
     */
    private static HashMap<String, NoRemovedEntry> noRemovedCache;

    private static String TEXT_TYPE = " TEXT";
    private static String COLUMN_SEPARATOR = ",";
    private static String PRIMARY_KEY = "PRIMARY KEY";
    private static String INTEGER_TYPE = " INTEGER";

    static final String CREATE_NO_REMOVED_TABLE_SQL = "CREATE TABLE IF NOT EXISTS NetworksNoRemoved ("+
            "ssid" +          TEXT_TYPE + COLUMN_SEPARATOR +
            "timeLastRemove" +          INTEGER_TYPE + COLUMN_SEPARATOR +
            "removeErrorTimes" +           INTEGER_TYPE + COLUMN_SEPARATOR +
            PRIMARY_KEY + "(ssid) )";

    /**
     * Serves from the map when it exists. Otherwise reads the whole table and builds the map. An
     * empty table gives an empty list, never null.
     */
    public static List<NoRemovedEntry> getAllNoRemoved(Context context){
        List<NoRemovedEntry> result = null;
        if(noRemovedCache != null){
            result = new ArrayList<>(noRemovedCache.values());
        } else {
            if (DorreraDbHelper.instance == null) {
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();

            Cursor cursor = null;
            String query = "Select * FROM NetworksNoRemoved";
            cursor = db.rawQuery(query, null);
            noRemovedCache = new HashMap<>();
            if (cursor.moveToFirst()) {
                NoRemovedEntry a = fromCursor(cursor);
                noRemovedCache.put(a.ssid, a);
                while (cursor.moveToNext()){
                    a = fromCursor(cursor);
                    noRemovedCache.put(a.ssid, a);
                }
            }
            cursor.close();

            if(noRemovedCache != null){
                result = new ArrayList<>(noRemovedCache.values());
            }

        }
        return result;
    }

    /**
     * Uses the map only when it already holds the ssid. Otherwise queries the table without adding
     * the result to the map. Returns null when no row exists. String.valueOf turns a null ssid
     * into the text "null".
     */
    public static NoRemovedEntry getNoRemoved(Context context, String ssid){
        NoRemovedEntry result = null;
        if(ssid != null && noRemovedCache != null && noRemovedCache.get(ssid) != null){
            result = noRemovedCache.get(ssid);
        } else {
            if (DorreraDbHelper.instance == null) {
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();

            String query = "Select * FROM NetworksNoRemoved WHERE ssid = ?";
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ssid)});
            if (cursor.moveToFirst()) {
                result = fromCursor(cursor);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reads columns by position, so it relies on the order ssid, timeLastRemove, removeErrorTimes
     * in the CREATE statement.
     */
    private static NoRemovedEntry fromCursor(Cursor cursor){
        NoRemovedEntry result = new NoRemovedEntry();
        result.ssid = cursor.getString(0);
        result.timeLastRemove = cursor.getLong(1);
        result.removeErrorTimes = cursor.getInt(2);
        return result;
    }

    /**
     * replace inserts or overwrites the row for this ssid, and a null ssid is ignored. The map is
     * updated only when it has already been built.
     */
    public static void addNoRemoved(Context context, String ssid, long timeLastRemove, int removeErrorTimes){
        Logger.debug("NetworksNoRemovedDb", "findNetworkNoRemoved addNetworkNoRemoved: " + ssid);
        if(ssid != null){
            if (DorreraDbHelper.instance == null) {
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("ssid", ssid);
            values.put("timeLastRemove", timeLastRemove);
            values.put("removeErrorTimes", removeErrorTimes);
            db.replace("NetworksNoRemoved", null, values);

            NoRemovedEntry entry = new NoRemovedEntry();
            entry.ssid = ssid;
            entry.timeLastRemove = timeLastRemove;
            entry.removeErrorTimes = removeErrorTimes;
            if (noRemovedCache != null) {
                noRemovedCache.put(entry.ssid, entry);
            }
        }
    }

    /**
     * Uses the map size when the map is loaded; otherwise checks whether the table has at least
     * one row.
     */
    public static boolean hasNoRemoved(Context context){
        boolean result;
        if(noRemovedCache != null) {
            result = noRemovedCache.size() > 0;
            Logger.debug("NetworksNoRemovedDb", "areNetworksNoRemoved (1): " + result);
        } else {
            if (DorreraDbHelper.instance == null) {
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase db = DorreraDbHelper.instance.getReadableDatabase();

            Cursor cursor = null;
            String query = "Select * FROM NetworksNoRemoved";
            cursor = db.rawQuery(query, null);
            result = cursor.moveToFirst();

            cursor.close();
            Logger.debug("NetworksNoRemovedDb", "areNetworksNoRemoved (2): " + result);
        }

        return result;
    }

    /**
     * Returns true only when a row existed and was deleted; only then is the map entry dropped.
     */
    public static boolean removeNoRemoved(Context context, String ssid){
        boolean result = false;

        String query = "Select * FROM NetworksNoRemoved WHERE ssid = ?";

        if (DorreraDbHelper.instance == null) {
            DorreraDbHelper.instance = new DorreraDbHelper(context);
        }
        SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ssid)});

        if (cursor.moveToFirst()) {
            db.delete("NetworksNoRemoved", "ssid = ?", new String[]{String.valueOf(ssid)});
            result = true;
        }
        cursor.close();

        if(result && noRemovedCache != null){
            if (noRemovedCache.get(ssid) != null) {
                noRemovedCache.remove(ssid);
            }
        }

        return result;
    }
}
