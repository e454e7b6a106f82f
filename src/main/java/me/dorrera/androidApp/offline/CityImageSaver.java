/*
 * Writes a download request's preview bitmap as a JPEG at quality 78 to the file the manager gives
 * for the request's 500px image. Nothing is written unless the request holds both an image and a
 * preview. Errors are logged rather than thrown, and any stream that was opened is closed
 * afterwards.
 */
package me.dorrera.androidApp.offline;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger;
import me.dorrera.androidApp.requests.data.Image500px;

/**
 * Save the city image to file when finish downloading task
 */
final class CityImageSaver implements Runnable {
    private final OfflineCityManager manager;
    private final OfflineCityManager.DownloadRequest task;

    CityImageSaver(OfflineCityManager manager, OfflineCityManager.DownloadRequest task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public final void run() {
        OfflineCityManager manager = this.manager;
        final OfflineCityManager.DownloadRequest task = this.task;
        Image500px image = task.image;
        Bitmap preview = task.preview;
        // A request whose preview could not be built has a null preview, so no image file is
        // created for it.
        if (task.image != null && task.preview != null) {
            String cityName = task.cityName;
            FileOutputStream outputStream = null;
            try {
                File imageFile = manager.getImageFile(image);
                if (imageFile != null) {
                    outputStream = new FileOutputStream(imageFile);
                }
                preview.compress(Bitmap.CompressFormat.JPEG, 78, outputStream);
            } catch (Exception e) {
                Logger.e(e, "error saving %s city image", cityName);
            } finally {
                // A failure to close is logged with its own message, separate from a failure to
                // write.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Logger.e(e, "error closing %s city image stream", cityName);
                    }
                }
            }
        }
    }
}
