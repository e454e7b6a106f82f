/*
 * Tells whether any active SIM subscription matches the PEAP MCC and Mvc identities held in
 * SdkSettings. It returns false unless both settings are set, READ_PHONE_STATE is granted and the
 * device runs API 22 or later.
 */
package me.dorrera.wifi.security;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.List;

import androidx.core.content.ContextCompat;

import me.dorrera.logging.Logger;
import me.dorrera.settings.SdkSettings;

public final class SimChecker {
    public static boolean matchesSim(Context context) {
        boolean result = false;
        if (SdkSettings.getPeapMccIdentity() != null && SdkSettings.getPeapMvcIdentity() != null) {
            boolean PermissionGranted;
            int permissionCheck = ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE");
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (permissionCheck == 0) {
                PermissionGranted = true;
            } else {
                PermissionGranted = false;
            }
            if (!PermissionGranted) {
                Logger.error("READ_PHONE_STATE", "PERMISSION_DENIED");
            }
            if (PermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                List<SubscriptionInfo> l = subscriptionManager.getActiveSubscriptionInfoList();
                if (l != null) {
                    result = false;
                    for (SubscriptionInfo info : l) {
                        // && binds tighter than ||, so once one subscription matches, result stays
                        // true for the rest of the loop. getMcc and getMnc return ints, so leading
                        // zeros are lost: an MNC of 01 compares as "1", and the setting must be
                        // "1" to match.
                        result = String.valueOf(info.getMcc()).equals(SdkSettings.getPeapMccIdentity())
                                && String.valueOf(info.getMnc()).equals(SdkSettings.getPeapMvcIdentity()) || result;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }
}
