package me.dorrera.androidApp.util;

import java.util.List;

import me.dorrera.connection.model.ConnectionEvent;
import rx.Subscriber;

final class ConnectionEventForwarder implements WifiUpdateManager.UpdateListener {
	private final Subscriber subscriber;

	ConnectionEventForwarder(Subscriber subscriber) {
		this.subscriber = subscriber;
	}

	@Override
	public final void onUpdate(WifiUpdateManager.UpdateType updateType, ConnectionEvent event, List items) {
		// Updates arriving once the subscriber has unsubscribed are dropped rather than wrapped as a
		// WifiUpdate.
		if (!this.subscriber.isUnsubscribed()) {
			this.subscriber.onNext(new WifiUpdate(updateType, event, items));
		}
		return;
	}
}
