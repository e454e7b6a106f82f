package me.dorrera.androidApp.offline;

final class PrefetchTask implements Runnable
{
    private static final int TOTAL = 25;

    private final TileDownloader request;

    PrefetchTask(TileDownloader request)
    {
        this.request = request;
    }

    @Override public final void run()
    {
        // handles at most TOTAL pending tiles per run
        int count = 0;
        for (TileKey key : request.pending)
        {
            if (++count > TOTAL)
                break;
            request.tileManager.httpClient.tileHandler.skipTile(key);
        }
    }
}
