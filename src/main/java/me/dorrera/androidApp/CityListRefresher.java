package me.dorrera.androidApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.offline.OfflineCityManager;

/**
 * Rebuilds the owner's city lists from the offline download queues and the cached cities,
 * then notifies the owner's refresh callback.
 */
final class CityListRefresher implements Runnable {
  /**
   * Holds the lists to fill.
   */
  private final OfflineCitiesAdapter owner;

  CityListRefresher(OfflineCitiesAdapter owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    OfflineCityManager offline = OfflineCityManager.getInstance(owner.context);
    List<OfflineCityManager.DownloadRequest> downloadQueue =
        new ArrayList<>(offline.pending);
    // Each list is cleared before refilling, so running this again replaces the old contents
    // rather than appending to them.
    this.owner.readyCities.clear();
    for (OfflineCityManager.DownloadRequest request : downloadQueue) {
      this.owner.readyCities.add(request.toCity());
    }
    List<OfflineCityManager.DownloadRequest> downloadFailQueue =
        new ArrayList<>(offline.failed);
    this.owner.failedCities.clear();
    for (OfflineCityManager.DownloadRequest request : downloadFailQueue) {
      this.owner.failedCities.add(request.toCity());
    }
    List<OfflineCityManager.DownloadRequest> waitingQueue =
        new ArrayList<>(offline.waiting);
    this.owner.waitingCities.clear();
    for (OfflineCityManager.DownloadRequest request : waitingQueue) {
      this.owner.waitingCities.add(request.toCity());
    }
    // Integer.MAX_VALUE asks the cache for every stored city at once.
    this.owner.downloadingCities.clear();
    this.owner.downloadingCities.addAll(
        CacheManager.getInstance(this.owner.context).getStore(WimapStoredCity.class)
            .takeFirst(Integer.MAX_VALUE));
    // Stored cities exclude those already listed in a queue.
    this.owner.downloadingCities.removeAll(this.owner.readyCities);
    this.owner.downloadingCities.removeAll(this.owner.failedCities);
    this.owner.downloadingCities.removeAll(this.owner.waitingCities);
    // Deleted cities go through the iterator's remove, which is the way to delete inside this loop
    // without a ConcurrentModificationException.
    for (Iterator<WimapStoredCity> iter = this.owner.downloadingCities.iterator();
         iter.hasNext(); ) {
      if (iter.next().deleted) {
        iter.remove();
      }
    }
    // Sorting uses WimapStoredCity's natural order and runs after all removals.
    Collections.sort(this.owner.downloadingCities);
    (new Object[1])[0] = this.owner.downloadingCities;
    (new Object[1])[0] = this.owner.failedCities;
    (new Object[1])[0] = this.owner.waitingCities;
    (new Object[1])[0] = this.owner.readyCities;
    // The list is refreshed only once all four lists are rebuilt.
    this.owner.notifyDataSetChanged();
  }
}
