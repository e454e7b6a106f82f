package com.google.android.ump;

import android.app.Activity;

/**
 * Stands in for the consent SDK's form (see UserMessagingPlatform). None is ever loaded, so
 * there is nothing to show.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    void show(Activity activity, OnConsentFormDismissedListener dismissedListener);
}
