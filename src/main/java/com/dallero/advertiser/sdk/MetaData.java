package com.dallero.advertiser.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's manifest meta-data.
 */
public final class MetaData {
    /**
     * Returns null when the key is missing or the meta-data cannot be read.
     */
    public static String getString(Context context, String key, Logger logger) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null ? info.metaData.getString(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Unable to read meta-data " + key, e);
            return null;
        }
    }
}
