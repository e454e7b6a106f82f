/*
 * Deletes stored cities whose keys are queued in manager.deletedKeys, one key at a time, until the
 * set is empty. For each key it removes the stored entry through a CityFinder filter, points
 * manager.currentCity at the found city and removes that city's networks. It then deletes the
 * progress file and any tiles no other stored city covers, deletes the city's image, and removes
 * all remaining store entries for the key. It finally clears manager.worker and
 * manager.currentCity.
 */
package me.dorrera.androidApp.offline;

import java.io.File;
import java.util.List;

import logging.Logger;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.WimapStoredCity;

/**
 * Remove a city from the storage when a city is deleted
 */
final class OfflineCityRemover implements Runnable {
    private final OfflineCityManager manager;

    OfflineCityRemover(OfflineCityManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        OfflineCityManager manager = this.manager;
        // A key leaves the set only after it has been handled, so keys added while this runs are
        // processed in the same loop.
        while (!manager.deletedKeys.isEmpty()) {
            final String cityKey = manager.deletedKeys.iterator().next();
            // The finder is given the key, and its found field is read after removeLast, giving
            // the matched city or null.
            final OfflineCityManager.CityFinder cityFinder = manager.new CityFinder(cityKey);
            CacheManager.getInstance(manager.appContext).getStore(WimapStoredCity.class)
                    .setIndexFilter(cityFinder).removeLast();
            WimapStoredCity city = cityFinder.found;
            manager.currentCity = city;
            // When no city matches the key, nothing is deleted, but the key is still dropped from
            // the set.
            if (city != null) {
                OfflineNetworks.getInstance(manager.appContext).removeNetworks(cityKey);
                // Delete tiles
                OfflineTileManager tileManager = OfflineTileManager.getInstance(manager.appContext);
                WimapStoredCity storedCity = OfflineCityManager.getInstance(tileManager.context)
                        .findCity(cityKey);
                if (storedCity != null) {
                    File file = tileManager.progressFile(cityKey);
                    // Tiles are deleted only when a progress file exists. A city without one keeps
                    // its tiles on disk.
                    if (file.exists()) {
                        if (!file.delete()) {
                            Logger.e("download progress file not deleted for city %s",
                                    storedCity.cityId);
                        }
                        List<OfflineTileManager.TileKey> tilesToDelete =
                                OfflineTileManager.listTiles(storedCity.bounds,
                                        OfflineTileManager.MIN_ZOOM, OfflineTileManager.MAX_ZOOM);
                        List<WimapStoredCity> allCities = CacheManager
                                .getInstance(tileManager.context)
                                .getStore(WimapStoredCity.class).takeFirst(Integer.MAX_VALUE);
                        // Any tile that another stored city also covers is taken out of the delete
                        // list. TileKey.equals compares column, row and zoom, so a tile such as
                        // (10, 20, 15) shared by two overlapping cities survives.
                        for (WimapStoredCity otherCity : allCities) {
                            if (!storedCity.cityId.equals(otherCity.cityId)) {
                                List<OfflineTileManager.TileKey> tilesNeeded =
                                        OfflineTileManager.listTiles(otherCity.bounds,
                                                OfflineTileManager.MIN_ZOOM,
                                                OfflineTileManager.MAX_ZOOM);
                                tilesToDelete.removeAll(tilesNeeded);
                            }
                        }
                        for (OfflineTileManager.TileKey tile : tilesToDelete) {
                            TileCache cache = tileManager.cache;
                            // The cache directory is checked before each delete.
                            if (cache.ensureDirectory()) {
                                cache.tileFile(tile.column, tile.row, tile.zoom).delete();
                            }
                        }
                    }
                }
                // Delete images
                File oldImage = manager.getPanoramioFile(city.panoramioImage);
                if (oldImage == null) {
                    oldImage = manager.getImageFile(city.image);
                }
                if (oldImage != null) {
                    oldImage.delete();
                }

                // Every store entry matching the key is removed, not just the one the finder took.
                CacheManager.getInstance(manager.appContext).getStore(WimapStoredCity.class)
                        .setItemFilter(candidate -> OfflineCityManager.isSameCity(cityKey, (WimapStoredCity) candidate))
                        .removeUpTo(Integer.MAX_VALUE);
            }
            manager.deletedKeys.remove(cityKey);
        }
        manager.worker = null;
        manager.currentCity = null;
    }
}
