package me.dorrera.androidApp.offline;

final class PrefetchTask implements Runnable
{
    private static final int TOTAL = 25;

    private final OfflineTileManager.TileDownloader request;

    PrefetchTask(OfflineTileManager.TileDownloader request)
    {
        this.request = request;
    }

    @Override public final void run()
    {
        // cancels the calls of at most TOTAL pending tiles, the most one batch enqueues; each
        // tile is the tag of its call
        int count = 0;
        for (OfflineTileManager.TileKey key : request.pending)
        {
            if (++count > TOTAL)
                break;
            request.tileManager.httpClient.cancel(key);
        }
    }
}
