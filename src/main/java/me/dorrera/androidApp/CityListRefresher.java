package me.dorrera.androidApp;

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
  private final CityListModel owner;

  CityListRefresher(CityListModel owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    OfflineCityManager offline = OfflineCityManager.getInstance(owner.context);
    List<OfflineCityManager.DownloadRequest> downloadQueue =
        Collections.unmodifiableList(offline.downloadQueue);
    // Each list is cleared before refilling, so running this again replaces the old contents
    // rather than appending to them.
    this.owner.downloadingCities.clear();
    for (OfflineCityManager.DownloadRequest request : downloadQueue) {
      this.owner.downloadingCities.add(request.getCity());
    }
    List<OfflineCityManager.DownloadRequest> downloadFailQueue =
        Collections.unmodifiableList(offline.downloadFailQueue);
    this.owner.failedCities.clear();
    for (OfflineCityManager.DownloadRequest request : downloadFailQueue) {
      this.owner.failedCities.add(request.getCity());
    }
    List<OfflineCityManager.DownloadRequest> waitingQueue =
        Collections.unmodifiableList(offline.waitingQueue);
    this.owner.waitingCities.clear();
    for (OfflineCityManager.DownloadRequest request : waitingQueue) {
      this.owner.waitingCities.add(request.getCity());
    }
    // Integer.MAX_VALUE asks the cache for every stored city at once.
    this.owner.storedCities.clear();
    this.owner.storedCities.addAll(
        CacheManager.getInstance(this.owner.context).getStore(WimapStoredCity.class)
            .getAll(Integer.MAX_VALUE));
    // Stored cities exclude those already listed in a queue.
    this.owner.storedCities.removeAll(this.owner.downloadingCities);
    this.owner.storedCities.removeAll(this.owner.failedCities);
    this.owner.storedCities.removeAll(this.owner.waitingCities);
    // Hidden cities go through the iterator's remove, which is the way to delete inside this loop
    // without a ConcurrentModificationException.
    for (Iterator<WimapStoredCity> iter = this.owner.storedCities.iterator();
         iter.hasNext(); ) {
      if (iter.next().hidden) {
        iter.remove();
      }
    }
    // Sorting uses WimapStoredCity's natural order and runs after all removals.
    Collections.sort(this.owner.storedCities);
    (new Object[1])[0] = this.owner.downloadingCities;
    (new Object[1])[0] = this.owner.failedCities;
    (new Object[1])[0] = this.owner.waitingCities;
    (new Object[1])[0] = this.owner.storedCities;
    // The callback fires only once all four lists are rebuilt.
    this.owner.refreshCallback.onCitiesLoaded();
  }
}
