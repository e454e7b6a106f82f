package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

/**
 * Cancel handler of the venue removal dialog; it only logs the cancel event.
 */
final class RemoveVenueCancelListener implements f_2.i {

	private final MyNetworksActivity activity;

	RemoveVenueCancelListener(MyNetworksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(f_2 dialog) {
		activity.trackEvent("dialog_remove", "cancel", "my_dorrera");
	}

}
