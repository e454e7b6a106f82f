package me.dorrera.androidApp.util;

import java.util.List;

import me.dorrera.connection.model.ConnectionEvent;

final class ConnectionEventForwarder implements WifiUpdateManager.UpdateListener {
	private final f.j subscriber;

	ConnectionEventForwarder(f.j subscriber) {
		this.subscriber = subscriber;
	}

	@Override
	public final void onUpdate(WifiUpdateManager.UpdateType updateType, ConnectionEvent event, List items) {
		// Updates arriving once this flag is set are dropped rather than wrapped as a WifiUpdate.
		if (!this.subscriber.a.b) {
			this.subscriber.a(new WifiUpdate(updateType, event, items));
		}
		return;
	}
}
