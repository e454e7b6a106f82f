/*
 * Reacts to push instance-ID token refreshes by running a PushIdRegistrationTask on a new thread.
 */
package me.dorrera.androidApp.system;

import com.google.android.gms.iid.InstanceIDListenerService;

public class PushIdListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Run on a worker thread.
        new Thread(new PushIdRegistrationTask(this)).start();
    }

}
