package com.google.firebase.firestore;

import java.util.Map;

/**
 * Stands in for Cloud Firestore's DocumentSnapshot (com.google.firebase:firebase-firestore is not
 * served by the registry): a copy of one document's data at the time it was read, or no data when
 * the document does not exist.
 */
public class DocumentSnapshot {

    private final String path;

    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    String getPath() {
        return path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    /**
     * Null when the document does not exist. The class needs a no-argument constructor; each field
     * of the document is set through the property of the same name, and a @DocumentId property gets
     * the document id.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : CustomClassMapper.toObject(data, valueType, getId());
    }
}
