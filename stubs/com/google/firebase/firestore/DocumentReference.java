package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore is not
 * served by the registry), over the in-memory FirebaseFirestore. A document path has an even number
 * of segments. The returned tasks are already complete.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;

    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        if (path.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but " + path + " has " + path.split("/").length);
        }
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(path));
    }

    /**
     * data is a map or an object whose properties are written; @DocumentId and @Exclude properties
     * are left out.
     */
    public Task<Void> set(Object data) {
        firestore.write(path, CustomClassMapper.toMap(data), false);
        return Tasks.forResult(null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        firestore.write(path, CustomClassMapper.toMap(data), options.merge);
        return Tasks.forResult(null);
    }

    /**
     * Keys may be dotted paths into nested maps ("settings.notifications"). Fails with NOT_FOUND
     * when the document does not exist.
     */
    public Task<Void> update(Map<String, Object> data) {
        if (!firestore.read(path).exists()) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            fields.put(entry.getKey(), CustomClassMapper.serialize(entry.getValue()));
        }
        firestore.update(path, fields);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, listener);
    }
}
