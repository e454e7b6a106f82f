/*
 * Writes one batch of built mappings into the WimapMapping cache store on its own thread;
 * WifiMappingSync starts one for each accepted scan and passes itself so the store can be reached
 * through its application context.
 */
package me.dorrera.androidApp.system;

import java.util.List;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.WimapMapping;

final class MappingSaver implements Runnable {
    private final WifiMappingSync owner;

    private final List mappings;

    MappingSaver(final WifiMappingSync wimapMappingSync, final List list) {
        this.owner = wimapMappingSync;
        this.mappings = list;
    }

    @Override
    public final void run() {
        final WifiMappingSync sync = owner;
        final List toSave = mappings;
        CacheManager.getInstance(sync.appContext).getStore(WimapMapping.class).insertAll(toSave);
    }
}
