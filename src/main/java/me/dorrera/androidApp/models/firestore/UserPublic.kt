/*
 * Models a user's public Firestore document; toMap writes only the non-null fields, so unset
 * fields are left out of the map rather than stored as nulls.
 */
package me.dorrera.androidApp.models.firestore

import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties

@IgnoreExtraProperties
data class UserPublic(
    @DocumentId val documentId: String = "",
    val display_name: String? = null,
    val country: String? = null
) {
    fun toMap(): Map<String, Any?> {
        val root = HashMap<String, Any>()
        display_name?.let { root["display_name"] = it }
        country?.let { root["country"] = it }
        return root
    }
}
