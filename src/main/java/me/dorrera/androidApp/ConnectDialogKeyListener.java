package me.dorrera.androidApp;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConnectDialogKeyListener implements DialogInterface.OnKeyListener {
	private final ConnectDialogActivity activity;

	ConnectDialogKeyListener(final ConnectDialogActivity activity) {
		this.activity = activity;
	}

	/**
	 * Forwards the key event to the activity.
	 *
	 * @param dialog The dialog that received the key event will be given here.
	 * @param keyCode The key code of the event is received here.
	 * @param event The event itself is received here.
	 * @return The activity's result for the key event.
	 */
	@Override
	public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
		// Every key is forwarded, not only back. Returning true consumes it, so the dialog does
		// not handle it itself.
		return this.activity.onBackKey(keyCode, event);
	}
}
