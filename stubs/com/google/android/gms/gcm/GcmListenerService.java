// Stand-in for com.google.android.gms.gcm.GcmListenerService (play-services-gcm, not served):
// a plain service with the one callback the app overrides. Nothing delivers messages to it.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
