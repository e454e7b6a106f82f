/*
 * Refreshes and stores the GCM token for the given service on the calling thread. It then starts
 * GamificationPushRegistrationService, using the service as the context.
 */
package me.dorrera.androidApp.system;

import android.content.Intent;

final class PushIdRegistrationTask implements Runnable {
    private final PushIdListenerService service;

    PushIdRegistrationTask(PushIdListenerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        PushIdListenerService service = this.service;
        GcmTokenManager.create(service).refreshToken();
        service.startService(new Intent(service, GamificationPushRegistrationService.class));
    }
}
