/*
 * Opens the SDK's single SQLite database file and creates or migrates every table the DAO classes
 * read and write. The DAOs share the static instance field, each creating it from its own context
 * if it is still null. onCreate builds the current schema in one go; onUpgrade brings older files
 * forward step by step.
 */
package me.dorrera.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.dorrera.settings.SdkSettings;

/**
 * Helper for the Dorrera SDK database.
 */
public final class DorreraDbHelper extends SQLiteOpenHelper {

    /**
     * Package-private so the DAO classes in this package can create and share one helper.
     */
    static DorreraDbHelper instance;

    private static final int DATABASE_VERSION = 4;

    /**
     * Computed once when the class is initialised, so SdkSettings.getContext() must already return
     * a usable context before any DAO first touches this class.
     */
    private static final String DB_NAME = SdkSettings.getPrefsName(SdkSettings.getContext()) + ".DorreraSdkPublic.db";

    public DorreraDbHelper(final Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }


    /**
     * Runs only when the database file does not exist yet. The metricsData definition already
     * includes first_connection, so a fresh database never needs ADD_FIRST_CONNECTION_SQL. The
     * unique indexes back the primary-key columns each DAO looks rows up by.
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        db.execSQL(NetworkDataLoader.CREATE_NETWORKS_TABLE_SQL);
        db.execSQL(ConnectedNetworkDao.CREATE_TABLE_SQL);
        db.execSQL(NoRemovedNetworkDb.CREATE_NO_REMOVED_TABLE_SQL);
        db.execSQL(CaptiveNetworkDao.CREATE_TABLE_SQL);
        db.execSQL(MetricsDataDao.CREATE_TABLE_SQL);
        db.execSQL("CREATE TABLE IF NOT EXISTS LocationData (lat REAL,lng REAL,accuracy REAL,altitude REAL,speed REAL,bssid TEXT,bearing REAL,changing REAL,type TEXT,timestamp INTEGER PRIMARY KEY,ip TEXT)");
        db.execSQL(CountryUpdateDb.CREATE_COUNTRY_UPDATE_TABLE_SQL);
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_network ON networks (index_network)");
        db.execSQL("CREATE UNIQUE INDEX bssid ON networksConnected (bssid)");
        db.execSQL("CREATE UNIQUE INDEX bssidCaptive ON dorreraCaptive (bssid)");
        db.execSQL(" CREATE UNIQUE INDEX identifier ON metricsData (identifier)");
        db.execSQL("CREATE UNIQUE INDEX countryCodeIndex ON countryUpdate (countryCode)");
    }


    /**
     * Steps are cumulative: a version 1 file runs all three blocks in order, a version 3 file only
     * the last. One try wraps them all, so an exception in an early step skips every later step;
     * it is caught and printed rather than rethrown.
     */
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        try {
            if (oldVersion < 2) {
                db.execSQL(MetricsDataDao.ADD_FIRST_CONNECTION_SQL);
            }

            if(oldVersion < 3){
                db.execSQL(CountryUpdateDb.CREATE_COUNTRY_UPDATE_TABLE_SQL);
            }

            if(oldVersion < 4){
                db.execSQL(NetworkDataLoader.CREATE_NETWORKS_TABLE_SQL);
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_network ON networks (index_network)");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
