/*
 * Runs one offline download on whatever thread executes it: it clears the store under the
 * download's key, reports the start, fetches the networks inside the bounds, stores them on
 * success, then reports the outcome.
 */
package me.dorrera.androidApp.offline;

import java.util.List;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.ApiWimapFindOffline;
import me.dorrera.androidApp.requests.data.WimapOfflineNetwork;

final class DownloadTask implements Runnable
{
    private final OfflineNetworks.Download download;

    DownloadTask(OfflineNetworks.Download request)
    {
        this.download = request;
    }

    @Override public final void run()
    {
        // Old data goes first, so a failed request leaves no stored networks for this id rather
        // than the previous ones.
        download.offlineNetworks.removeNetworks(download.networkId);
        if (download.offlineNetworks.listener != null)
            download.offlineNetworks.listener.onStarted();
        final ApiWimapFindOffline request = new ApiWimapFindOffline(download.bounds, download.networkId);
        // enqueue hands back the result directly, so this thread waits for the request; its
        // success flag decides both the insert and the reported outcome.
        final ApiResult networks = RequestManager.getInstance().enqueue(request);
        final boolean result = networks.success;
        if (result)
        {
            download.networks.addAll((List<WimapOfflineNetwork>) networks.getData());
        }

        if (result)
        {
            final String key = OfflineNetworks.keyFor(download.networkId);
            CacheManager.getInstance(download.offlineNetworks.context).getGeospatialStore(WimapOfflineNetwork.class)
                    .setIndexDirectory(download.offlineNetworks.directory, key)
                    .insertAll(download.networks);
        }

        if (download.offlineNetworks.listener != null)
            download.offlineNetworks.listener.onFinished(result);
    }
}
