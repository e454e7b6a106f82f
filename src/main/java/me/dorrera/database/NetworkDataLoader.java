package me.dorrera.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;

import me.dorrera.api.NetworksApi;
import me.dorrera.crypt.sha256;
import me.dorrera.f.model.NetworkItem;
import me.dorrera.session.Tracker2;
import me.dorrera.logging.Logger;
import me.dorrera.wifi.security.ConnectionUtils;

/**
 * Loads a downloaded network list into the local "networks" table and reads single rows back to
 * fill in a network item.
 */
public final class NetworkDataLoader {

    private static String TEXT_TYPE = " TEXT";
    private static String INTEGER_TYPE = " INTEGER";
    private static String REAL_TYPE = " REAL";
    private static String COLUMN_SEPARATOR = ",";
    private static String PRIMARY_KEY = "PRIMARY KEY";

    /**
     * Column order must match the eleven positional placeholders of the INSERT in
     * populateFromStream. index_network is the primary key, so a repeated index replaces the
     * earlier row.
     */
    static final String CREATE_NETWORKS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS networks ("+
            "index_network" +                TEXT_TYPE + COLUMN_SEPARATOR +
            "id_network" +                INTEGER_TYPE + COLUMN_SEPARATOR +
            "BSSID" +            TEXT_TYPE + COLUMN_SEPARATOR +
            "ssid" +             TEXT_TYPE + COLUMN_SEPARATOR +
            "location" +         INTEGER_TYPE + COLUMN_SEPARATOR +
            "protection" +       INTEGER_TYPE + COLUMN_SEPARATOR +
            "data" +            TEXT_TYPE + COLUMN_SEPARATOR +
            "name_venue" +        TEXT_TYPE + COLUMN_SEPARATOR +
            "category_venue" +        INTEGER_TYPE + COLUMN_SEPARATOR +
            "picture_venue" +        TEXT_TYPE + COLUMN_SEPARATOR +
            "facebook_id" +        TEXT_TYPE + COLUMN_SEPARATOR +
            PRIMARY_KEY + "(index_network) )";



    /**
     * Finds the row for the item's BSSID. When one exists, copies the location and data columns
     * into identity and secretKey and marks the item shared. With no matching row the item is left
     * unchanged. Any exception is logged and swallowed.
     */
    public static void fillNetworkData(Context context, NetworkItem item) {
        try {
            if (DorreraDbHelper.instance == null) {
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }

            SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();
            Cursor cursor = null;
            // Rows are keyed by the Base64 of a salted SHA-256 hash of the normalized BSSID
            String indexString = ConnectionUtils.normalizeBssid(item.bssid) + "<NETWORK_INDEX_SALT>";

            byte[] indexData = sha256.hash(indexString);
            String indexb64 = Base64.encodeToString(indexData, Base64.NO_WRAP);
            // The Base64 text can contain '+', '/' and '=', so it is passed as a bound argument
            // rather than placed in the SQL.
            cursor = db.rawQuery("SELECT * FROM networks WHERE index_network = ?", new String[]{indexb64});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // location is an INTEGER column but is read back as a string.
                    item.identity = cursor.getString(cursor.getColumnIndex("location"));
                    item.secretKey = cursor.getString(cursor.getColumnIndex("data"));
                    item.shared = true;
                }
                cursor.close();
            }

        } catch (Exception e) {
            Logger.error("searchDataNetwork", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads a JSON array of network objects from the stream and writes all of them in one
     * transaction. Returns true only when the whole array was read; the reader is closed only on
     * that path.
     */
    public static boolean populateFromStream(InputStream stream, Context context) {
        try {
            if (DorreraDbHelper.instance == null) {
                DorreraDbHelper.instance = new DorreraDbHelper(context);
            }
            SQLiteDatabase db = DorreraDbHelper.instance.getWritableDatabase();

            // INSERT OR REPLACE: an entry whose index already exists overwrites the stored row.
            SQLiteStatement insertStatement = db.compileStatement("INSERT OR REPLACE INTO networks VALUES (?,?,?,?,?,?,?,?,?,?,?);");
            db.beginTransaction();
            boolean retVal = false;

            try {

                JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
                Gson gson = new GsonBuilder().create();
                reader.beginArray();
                while (reader.hasNext()) {
                    JsonObject networkObj = gson.fromJson(reader, JsonObject.class);
                    // Values from the previous object are cleared, so any column not bound below
                    // is stored as NULL instead of carrying over.
                    insertStatement.clearBindings();
                    // A missing or malformed field skips only this object; the loop continues with
                    // the next one.
                    try {
                        insertStatement.bindString(1,
                                networkObj.get("index").getAsString());
                        insertStatement.bindLong(2,
                                networkObj.get("id").getAsInt());
                        insertStatement.bindString(3,
                                networkObj.get("bssid").getAsString());
                        insertStatement.bindString(4,
                                networkObj.get("ssid").getAsString());
                        // location arrives as a decimal string. longValue keeps only the low 64
                        // bits, so out-of-range values wrap instead of failing, e.g.
                        // "18446744073709551617" (2^64 + 1) is stored as 1.
                        insertStatement.bindLong(5,
                                new BigInteger(networkObj.get("location").getAsString()).longValue());
                        insertStatement.bindLong(6,
                                networkObj.get("protection").getAsInt());
                        // A JSON null data value is stored as an empty string, not NULL.
                        if (!networkObj.get("data").isJsonNull()) {
                            insertStatement.bindString(7,
                                    networkObj.get("data").getAsString());
                        } else {
                            insertStatement.bindString(7,
                                    "");
                        }
                        // With a null venue, columns 8 to 11 stay NULL because of clearBindings.
                        if (!networkObj.get("venue").isJsonNull()) {
                            insertStatement.bindString(8,
                                    networkObj.getAsJsonObject("venue").get("name").getAsString());
                            insertStatement.bindLong(9,
                                    networkObj.getAsJsonObject("venue").get("category").getAsInt());

                            if (!networkObj.getAsJsonObject("venue").get("picture").isJsonNull()) {
                                insertStatement.bindString(10,
                                        networkObj.getAsJsonObject("venue").get("picture").getAsString());
                            } else {
                                insertStatement.bindString(10,
                                        "");
                            }
                            insertStatement.bindString(11,
                                    networkObj.getAsJsonObject("venue").get("facebook_id").getAsString());
                        }
                        insertStatement.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                retVal = true;
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The transaction is marked successful even after an IOException, so rows inserted
                // before the failure are committed.
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            return retVal;
        } catch (Exception e) {
            Logger.error("populateDBStream", e.getMessage());
        }
        return false;
    }

    /**
     * Downloads the network list for one country and loads it. After a successful load, records
     * the update time for that country.
     */
    public static final class NetworkFileLoadTask extends AsyncTask {

        Long timestamp;
        boolean needsUpdate = true;
        Context appContext;
        String countryCode;
        Tracker2 callback;
        boolean skipCountryCheck;

        /**
         * This constructor always sets skipCountryCheck, so needsUpdate stays true and the
         * download always runs. callback is always null.
         */
        public NetworkFileLoadTask(Context context, String countryCode, Long timestamp){
            this.appContext = context;
            this.countryCode = countryCode;
            this.callback = null;
            this.timestamp = timestamp;
            this.skipCountryCheck = true;
        }

        /**
         * Returns false when the download yields no stream, the load fails, or any exception
         * occurs. Returns true without downloading when no update is needed.
         */
        private Boolean loadNetworkFile() {
            Boolean result = true;
            try {
                if(!skipCountryCheck)
                    needsUpdate = CountryUpdateDb.needsCountryUpdate(appContext, countryCode);
                if(needsUpdate) {
                    long currentTime = System.currentTimeMillis();
                    NetworksApi nApi = new NetworksApi(this.appContext, countryCode, this.timestamp);
                    InputStream networkDataStream = nApi.fetchNetworks();
                    // The time captured before the download, not after it, becomes the country's
                    // stored last-update time.
                    timestamp = currentTime;
                    if (networkDataStream != null) {
                        result = NetworkDataLoader.populateFromStream(networkDataStream, this.appContext);
                    } else {
                        result = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadNetworkFile();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // result is the Boolean from loadNetworkFile; the unboxing casts below depend on it
            // never being null.
            super.onPostExecute((Boolean) result);


            // The update time is saved, on a background task, only after a successful load.
            if ((needsUpdate || skipCountryCheck) && (boolean)result) {
                CountryUpdateDb.CountryUpdateTask cut = new CountryUpdateDb.CountryUpdateTask
                        (appContext, countryCode, (long) timestamp);
                cut.execute();
            }
            if (callback != null && (boolean)result) {
            }
        }
    }
}
