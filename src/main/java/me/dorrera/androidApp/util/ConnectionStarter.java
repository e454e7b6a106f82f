/*
 * Turns WifiUpdateManager callbacks into an RxJava observable source. Each subscription registers
 * its own ConnectionEventForwarder with the shared manager and attaches an unsubscribe action that
 * removes exactly that listener again.
 */
package me.dorrera.androidApp.util;

import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public final class ConnectionStarter implements Observable.OnSubscribe {
	final Context context;

	public ConnectionStarter(Context context) {
		this.context = context;
	}

	@Override
	public final void call(Object source) {
		Subscriber subscriber = ((Subscriber) source);
		WifiUpdateManager.UpdateListener listener = new ConnectionEventForwarder(subscriber);
		WifiUpdateManager.getInstance(this.context).addListener(listener);
		subscriber.add(Subscriptions.create(new ListenerUnregisterAction(this, ((WifiUpdateManager.UpdateListener) listener))));
		return;
	}
}
