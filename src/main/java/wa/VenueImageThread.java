package wa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.dorrera.androidApp.BindVenueWearActivity;

/**
 * Reads the category icons the handheld sent with the venues (assets under "i_" + category key),
 * then ends the waiting intro so the list can be shown.
 */
public final class VenueImageThread extends Thread {
    private final BindVenueWearActivity activity;
    private final DataMap data;

    public VenueImageThread(BindVenueWearActivity activity, DataMap data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        final Map<String, Bitmap> images = new HashMap<>();

        for (String key : data.keySet()) {
            if (!key.startsWith("i_")) continue;

            final Asset asset = data.getAsset(key);
            final DataApi.GetFdForAssetResult fd = Wearable.DataApi
                    .getFdForAsset(BindVenueWearActivity.getApiClient(activity), asset).await();
            final InputStream in = fd.getInputStream();

            try {
                if (in != null) {
                    images.put(key.substring(2), BitmapFactory.decodeStream(in));
                }
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                fd.release();
            }
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BindVenueWearActivity.setVenueImages(activity, images);
                BindVenueWearActivity.getIntroView(activity).activate();
            }
        });
    }
}
