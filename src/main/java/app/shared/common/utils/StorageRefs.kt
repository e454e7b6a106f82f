package app.shared.common.utils

import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference

/**
 * References to files in the app's Firebase Storage bucket.
 */
object StorageRefs {

    /**
     * The file at the path from the bucket root; no path gives no reference.
     */
    fun fromPath(path: String?): StorageReference? = path?.let { FirebaseStorage.getInstance().getReference(it) }
}
