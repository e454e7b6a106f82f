package com.google.firebase.storage;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Stands in for Firebase Storage's StreamDownloadTask (com.google.firebase:firebase-storage is not
 * served by the registry): a download whose result is the open stream of the file.
 */
public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {

    StreamDownloadTask(final Callable<InputStream> download) {
        super(() -> new TaskSnapshot(download.call()));
    }

    public static class TaskSnapshot {

        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
