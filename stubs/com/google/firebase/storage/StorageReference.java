package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for Firebase Storage's StorageReference (com.google.firebase:firebase-storage is not
 * served by the registry): a path in the bucket. References to the same path are equal, as Glide
 * needs of the models it caches by. getStream() downloads the file from Storage's REST host, which
 * the system property "dorrera.server.url" points at the local server in runs and tests.
 */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    public String getPath() {
        return "/" + path;
    }

    public StreamDownloadTask getStream() {
        String bucket = FirebaseApp.getInstance().getOptions().getStorageBucket();
        String url = "https://firebasestorage.googleapis.com/v0/b/" + bucket + "/o/"
                + URLEncoder.encode(path, StandardCharsets.UTF_8) + "?alt=media";
        String localServer = System.getProperty("dorrera.server.url");
        if (localServer != null) url = localServer + "/" + url.substring("https://".length());
        final String fileUrl = url;
        return new StreamDownloadTask(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            if (connection.getResponseCode() != 200) {
                throw new IOException("Object does not exist at location: " + path);
            }
            return connection.getInputStream();
        });
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StorageReference && ((StorageReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
