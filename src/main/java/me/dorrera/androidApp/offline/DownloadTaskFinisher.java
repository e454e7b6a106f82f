/*
 * Hands a download request to its callback's onRequestReady, on whichever thread runs this.
 */
package me.dorrera.androidApp.offline;

/**
 * Hand the task back to its callback
 */
final class DownloadTaskFinisher implements Runnable {
    private final OfflineCityManager.DownloadRequest task;

    DownloadTaskFinisher(OfflineCityManager.DownloadRequest task) {
        this.task = task;
    }

    @Override
    public final void run() {
        final OfflineCityManager.DownloadRequest task = this.task;
        task.callback.onRequestReady(task);
    }
}
