/*
 * Feeds a Google Maps tile overlay from the encrypted offline tile cache, answering NO_TILE when
 * nothing readable is stored and wrapping stored bytes as 256x256 tiles.
 */
package me.dorrera.androidApp.offline;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

public final class MapTileProvider implements TileProvider
{
    private TileCache tileCache;

    public MapTileProvider(Context context)
    {
        tileCache = TileCache.getInstance(context);
    }

    @Override public final Tile getTile(int x, int y, int z)
    {
        byte[] data = tileCache.readTile(x, y, z);
        if (data == null)
            return NO_TILE;
        return new Tile(256, 256, data);
    }
}
