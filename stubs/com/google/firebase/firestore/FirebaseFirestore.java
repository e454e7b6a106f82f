package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Cloud Firestore's FirebaseFirestore (com.google.firebase:firebase-firestore is not
 * served by the registry): one in-memory database for the process. Documents are held by their
 * path (user/u1/private/u1) as maps of plain values; writes complete at once, and snapshot
 * listeners get their snapshots on the main thread, as the real client delivers them.
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : CustomClassMapper.copy(data));
    }

    /**
     * Replaces the document, or merges data into it, then hands the new snapshot to the document's
     * listeners.
     */
    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> stored = documents.get(path);
        if (merge && stored != null) {
            CustomClassMapper.merge(stored, data);
        } else {
            documents.put(path, data);
        }
        notifyListeners(path);
    }

    /**
     * Each key is a field path ("settings.notifications"); its value replaces what the path holds,
     * and the maps on the way are made when missing.
     */
    synchronized void update(String path, Map<String, Object> fields) {
        Map<String, Object> stored = documents.get(path);
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Map<String, Object> parent = stored;
            String[] names = entry.getKey().split("\\.");
            for (int i = 0; i < names.length - 1; i++) {
                Object child = parent.get(names[i]);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    parent.put(names[i], child);
                }
                //noinspection unchecked
                parent = (Map<String, Object>) child;
            }
            parent.put(names[names.length - 1], entry.getValue());
        }
        notifyListeners(path);
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        list.add(listener);
        // The current state comes first, as with the real client.
        deliver(listener, read(path));
        return () -> {
            synchronized (FirebaseFirestore.this) {
                List<EventListener<DocumentSnapshot>> current = listeners.get(path);
                if (current != null) {
                    current.remove(listener);
                }
            }
        };
    }

    private void notifyListeners(String path) {
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list != null) {
            for (EventListener<DocumentSnapshot> listener : new ArrayList<>(list)) {
                deliver(listener, read(path));
            }
        }
    }

    private void deliver(EventListener<DocumentSnapshot> listener, DocumentSnapshot snapshot) {
        mainHandler.post(() -> {
            // A listener removed before this ran gets nothing more.
            synchronized (FirebaseFirestore.this) {
                List<EventListener<DocumentSnapshot>> current = listeners.get(snapshot.getPath());
                if (current == null || !current.contains(listener)) {
                    return;
                }
            }
            listener.onEvent(snapshot, null);
        });
    }
}
