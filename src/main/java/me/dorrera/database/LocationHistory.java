package me.dorrera.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import me.dorrera.wifi.ConnectionStatus;

/**
 * Records device locations in the LocationData table, one row per fix time, with the BSSID of the
 * Wi-Fi connection at that moment.
 */
public final class LocationHistory {

    public static void trackLocation(Context context, Location location) {
        if (DorreraDbHelper.instance == null) {
            DorreraDbHelper.instance = new DorreraDbHelper(context);
        }
        SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("lat", location.getLatitude());
        values.put("lng", location.getLongitude());
        values.put("accuracy", location.getAccuracy());
        values.put("altitude", location.getAltitude());
        values.put("speed", location.getSpeed());
        values.put("bssid", ConnectionStatus.getInstance(context).getBssid());
        values.put("bearing", location.getBearing());
        values.put("type", location.getProvider());
        values.put("timestamp", location.getTime());
        // timestamp is the primary key, so a second fix with the same time replaces the first.
        db.replace("LocationData", null, values);
    }
}
