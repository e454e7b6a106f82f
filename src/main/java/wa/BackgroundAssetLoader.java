package wa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * Reads the background photo asset the handheld sent with the connected info, then shows the info
 * with it. The info is shown without a background when the asset can't be read.
 */
public final class BackgroundAssetLoader extends Thread {
    private final Context context;
    private final String ssid;
    private final String bssid;
    private final float rating;
    private final Asset asset;

    public BackgroundAssetLoader(Context context, String ssid, String bssid, float rating, Asset asset) {
        this.context = context;
        this.ssid = ssid;
        this.bssid = bssid;
        this.rating = rating;
        this.asset = asset;
    }

    @Override
    public void run() {
        Bitmap background = null;
        final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        final ConnectionResult result = client.blockingConnect(10, TimeUnit.SECONDS);

        if (result.isSuccess()) {
            final DataApi.GetFdForAssetResult fd = Wearable.DataApi.getFdForAsset(client, asset).await();
            final InputStream in = fd.getInputStream();

            if (in != null) {
                background = BitmapFactory.decodeStream(in);
            }
            fd.release();
            client.disconnect();
        } else {
            Logger.e("background not read, connection failed %s", result);
        }

        ConnectedNotifier.getInstance(context).showInfo(ssid, bssid, rating, background);
    }
}
