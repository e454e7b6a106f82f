/*
 * Runs one upload pass on its own thread: it pauses mapping collection, sends every stored mapping
 * older than the maximum age in one request, removes the sent ones from the store, and wipes the
 * store if any of them survive removal. Afterwards it resumes collection, runs the captive and
 * captive-list uploads on the same thread, and clears the owner's uploadThread.
 */
package me.dorrera.androidApp.system;

import java.util.ArrayList;
import java.util.List;

import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.ApiWimapAdd;
import me.dorrera.androidApp.requests.data.WimapMapping;
import logging.Logger;

final class MappingUploader implements Runnable {
    private final WifiMappingSync owner;

    MappingUploader(final WifiMappingSync wifiMappingSync) {
        this.owner = wifiMappingSync;
    }

    @Override
    public final void run() {
        final WifiMappingSync sync = owner;
        // buildMappings checks this flag, so scans arriving during the upload add no mappings
        // until it is reset below.
        sync.paused = true;

        final List<WimapMapping> sourceList = CacheManager.getInstance(sync.appContext).getStore(WimapMapping.class).takeFirst(Integer.MAX_VALUE);
        final int total = sourceList.size();

        final Object[] args = { total };
        final List<WimapMapping> ageFilteredList = new ArrayList<WimapMapping>();

        for (int i = 0; i < total; ++i) {
            // Example: a mapping stamped at 0 ms qualifies only once the clock passes 3,600,000
            // ms; younger mappings stay stored for a later pass.
            if (System.currentTimeMillis() > sourceList.get(i).timestamp + WifiMappingSync.mappingMaxAgeMillis) {
                ageFilteredList.add(sourceList.get(i));
            }
        }

        final int filteredSize = ageFilteredList.size();
        final Object[] args2 = { filteredSize };
        if (filteredSize != 0) {

            final Object[] args3 = { sourceList };
            final WimapMapping[] mappings = ageFilteredList.toArray(new WimapMapping[filteredSize]);

            // Removal happens only on a successful request, so a failed upload leaves every
            // mapping stored for the next pass.
            if (RequestManager.getInstance().enqueue(new ApiWimapAdd(mappings)).success) {
                for (int i = 0; i < filteredSize; ++i) {
                    final int index = i;
                    // The filter matches by bssid alone, so each pass removes every stored mapping
                    // that shares that bssid, including younger ones that were not sent.
                    CacheManager.getInstance(sync.appContext).getStore(WimapMapping.class)
                            .setItemFilter(pairMapping -> WifiMappingSync.isSameMapping(ageFilteredList, index, (WimapMapping) pairMapping))
                            .removeUpTo(Integer.MAX_VALUE);
                }
                final List<WimapMapping> afterRemoveList = CacheManager.getInstance(sync.appContext).getStore(WimapMapping.class).takeFirst(Integer.MAX_VALUE);
                // Example: 10 stored before, 7 now means 3 removed; because removal goes by bssid,
                // this can exceed filteredSize.
                final int removed = total - afterRemoveList.size();
                final Object[] args4 = { removed };
                // Uploaded mappings still stored means the removal failed
                final List<WimapMapping> reloadList = CacheManager.getInstance(sync.appContext).getStore(WimapMapping.class).takeFirst(Integer.MAX_VALUE);
                boolean loop = false;
                for (int i = 0; i < filteredSize; ++i) {
                    if (reloadList.contains(ageFilteredList.get(i))) {
                        loop = true;
                    }
                }
                if (loop) {
                    CacheManager.getInstance(sync.appContext).getStore(WimapMapping.class).delete();
                    final String message = "loop detected on scan for ip "
                            + sync.currentIp() + ": sent=" + filteredSize + " removed=" + removed + '.';
                    Logger.w(new RuntimeException(message), message);
                }
            }
        }

        // Resetting these lets later scans add mappings and lets onScanResults start another
        // upload, since it only starts one while uploadThread is null.
        sync.paused = false;
        sync.uploadCaptives();
        sync.uploadCaptiveList();
        sync.uploadThread = null;

    }
}
