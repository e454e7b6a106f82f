/*
 * Prepares a TileDownloader on the thread that runs it. It resets the counters and lists every
 * tile of the bounds across the zoom range as total and pending. It then resumes from the count
 * saved in the city's progress file, if any, before starting the first batch.
 */
package me.dorrera.androidApp.offline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import logging.Logger;

/**
 * Class to load the file details
 */
final class ProgressFileLoader implements Runnable {
    private final OfflineTileManager.TileDownloader task;

    ProgressFileLoader(OfflineTileManager.TileDownloader task) {
        this.task = task;
    }

    @Override
    public final void run() {
        OfflineTileManager.TileDownloader task = this.task;
        task.downloaded = 0;
        task.failed = 0;
        List<OfflineTileManager.TileKey> tiles = OfflineTileManager.listTiles(task.bounds,
                task.minZoom, task.maxZoom);
        task.total = tiles.size();
        // Pending starts as the full list. It is cut from the front here on resume and later batch
        // by batch.
        task.pending = tiles;
        File progressFile = task.tileManager.progressFile(task.key);
        if (progressFile.exists()) {
            BufferedReader reader = null;
            // done stays 0 when the file cannot be read or parsed, so the download starts again
            // from the first tile.
            int done = 0;
            try {
                reader = new BufferedReader(new FileReader(progressFile));
                // An empty file makes readLine return null, and parseInt(null) then throws the
                // NumberFormatException caught below.
                String value = reader.readLine();
                done = Integer.parseInt(value);
            } catch (IOException e) {
                Logger.e(e, "error reading download progress from file");
            } catch (NumberFormatException e) {
                Logger.e(e, "error parsing download progress from file");
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Nothing to do
                    }
                }
            }
            // With 60 tiles and a saved 50, pending keeps the last 10 and downloaded starts at 50.
            // A saved 0, or 60 or more, is ignored and all 60 tiles are fetched.
            if (done > 0 && done < task.pending.size()) {
                task.pending = task.pending.subList(done, task.pending.size());
                task.downloaded = done;
            }
        }
        task.downloadBatch();
    }
}
