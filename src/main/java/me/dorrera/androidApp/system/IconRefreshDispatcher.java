/*
 * Calls onIconsRefreshed on each GamificationManager listener while holding listenersLock. It
 * iterates over a copy of the list, so a listener that changes the list in its callback does not
 * disturb the loop.
 */
package me.dorrera.androidApp.system;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import timber.log.Timber;

final class IconRefreshDispatcher implements Runnable {
	
	private final GamificationManager manager;
	
	
	IconRefreshDispatcher(GamificationManager manager) {
		
		this.manager = manager;
	}
	
	
	@Override
	public void run() {
		
		synchronized (manager.listenersLock) {
			try {
				for (GamificationManager.ObjectivesListener listener : new ArrayList<>(manager.listeners))
					listener.onIconsRefreshed();
			} catch (ConcurrentModificationException e) {
				Timber.e(e, "error dispatching objective icon refresh");
			}
		}
	}
}
