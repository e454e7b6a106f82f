package app.core.common.util

import app.shared.common.utils.StorageRefs

import com.google.firebase.storage.StorageReference

object PhotoUtil {

    /**
     * A place's photo is a path in the app's Storage bucket; Glide loads it through its reference.
     */
    object uris {
        fun toUri(path: String): StorageReference? = StorageRefs.fromPath(path)
    }
}
