// Stand-in for com.google.android.gms.iid.InstanceIDListenerService (play-services-iid, not
// served): a plain service with the one callback the app overrides. Nothing calls it.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
