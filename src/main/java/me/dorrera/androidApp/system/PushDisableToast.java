/*
 * Shows a long toast confirming that push notifications were disabled, using the service's
 * application context.
 */
package me.dorrera.androidApp.system;

import android.widget.Toast;

import me.dorrera.androidApp.R;

final class PushDisableToast implements Runnable {
	
	private final GamificationPushRegistrationService service;
	
	
	PushDisableToast(GamificationPushRegistrationService service) {
		
		this.service = service;
	}
	
	
	@Override
	public void run() {
		
		Toast.makeText(service.getApplicationContext(), R.string.toast_push_disable_success, Toast.LENGTH_LONG).show();
	}
}
