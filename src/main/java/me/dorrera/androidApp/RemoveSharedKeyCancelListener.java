package me.dorrera.androidApp;

import com.afollestad.materialdialogs.f_2;

/**
 * Cancel handler of the shared key removal dialog; it only logs the event, with a null label
 * unlike the venue variant.
 */
final class RemoveSharedKeyCancelListener implements f_2.i {

	private final MyNetworksActivity activity;

	RemoveSharedKeyCancelListener(MyNetworksActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(f_2 dialog) {
		activity.trackEvent("dialog_remove", "cancel", null);
	}

}
