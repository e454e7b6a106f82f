/*
 * Unsubscribe action paired with one ConnectionStarter subscription. When run, it looks up the
 * WifiUpdateManager through the starter's context and removes the single forwarder registered for
 * that subscriber, which ends its updates.
 */
package me.dorrera.androidApp.util;

import rx.functions.Action0;

final class ListenerUnregisterAction implements Action0 {
	private final ConnectionStarter owner;
	private final WifiUpdateManager.UpdateListener listener;

	ListenerUnregisterAction(ConnectionStarter connectionStarter, WifiUpdateManager.UpdateListener connectionEventForwarder) {
		this.owner = connectionStarter;
		this.listener = connectionEventForwarder;
	}

	@Override
	public final void call() {
		ConnectionStarter owner = this.owner;
		WifiUpdateManager.UpdateListener listener = this.listener;
		WifiUpdateManager.getInstance(owner.context).removeListener(listener);
		return;
	}
}
