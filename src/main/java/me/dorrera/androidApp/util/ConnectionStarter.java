package me.dorrera.androidApp.util;

import android.content.Context;

/**
 * Registers a listener for the given source and hands back an action that unregisters it again.
 */
public final class ConnectionStarter implements f.d_2.a_2 {
	final Context context;

	public ConnectionStarter(Context context) {
		this.context = context;
	}

	@Override
	public final void a(Object source) {
		f.j subscriber = ((f.j) source);
		WifiUpdateManager.UpdateListener listener = new ConnectionEventForwarder(subscriber);
		WifiUpdateManager.getInstance(this.context).addListener(listener);
		// The action removes this same listener through the same context's WifiUpdateManager, so
		// registration never outlives it.
		subscriber.a(f.i.d_2.a(new ListenerUnregisterAction(this, ((WifiUpdateManager.UpdateListener) listener))));
		return;
	}
}
