/*
 * Models a user's private Firestore document: a list of messaging registration tokens plus
 * settings holding per-key notification flags. Firestore fills the defaulted constructor fields
 * when reading. toMap turns the object and its nested Settings back into plain maps for writing,
 * and newTokensIfAdded yields the capped token list to write, or null when nothing needs writing.
 */
package me.dorrera.androidApp.models.firestore

import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties

import java.util.Locale

@IgnoreExtraProperties
data class UserPrivate(
    @DocumentId val documentId: String = "",
    val fcm_registration_tokens: List<String> = emptyList(),
    val settings: Settings = Settings()
) {

    // Returns null if the token is already known, otherwise the token list with the new token
    // appended, keeping at most MAX_FCM_TOKENS entries by dropping the oldest ones.
    fun newTokensIfAdded(token: String) =
        if (fcm_registration_tokens.contains(token)) null
        else (
            if (fcm_registration_tokens.size < MAX_FCM_TOKENS)
                fcm_registration_tokens.toMutableList()
            else
                fcm_registration_tokens
                    .subList(fcm_registration_tokens.size - MAX_FCM_TOKENS + 1, fcm_registration_tokens.size)
                    .toMutableList()
            ).also { it.add(token) }

    /**
     * The documentId is left out, so the id stays in the document path and is not written as a
     * field.
     */
    fun toMap(): Map<String, Any?> {
        val root = HashMap<String, Any>()
        root["fcm_registration_tokens"] = fcm_registration_tokens
        // Settings is stored as a nested map rather than as an object.
        root["settings"] = settings.toMap()
        return root
    }

    @IgnoreExtraProperties
    data class Settings(
        val notifications: Map<String, Boolean> = emptyMap()
    ) {

        fun toMap(): Map<String, Any?> {
            val map = HashMap<String, Any>()
            map["notifications"] = notifications
            return map
        }

        enum class Notification(
            val default: Boolean
        ) {
            ADD_SUGGESTION(false),
            PENDING_REACTIONS(true),
            SUGGESTIONS_ACTIVITY(true);

            /**
             * Lowercases the enum name, so ADD_SUGGESTION gives "add_suggestion"; Locale.ROOT
             * keeps the result the same whatever the device locale is.
             */
            val key get() = name.toLowerCase(Locale.ROOT)
        }
    }

    companion object {

        /**
         * Worked case: with 10 stored tokens, newTokensIfAdded keeps indices 1 to 9 and appends
         * the new one, so the list stays at 10.
         */
        private const val MAX_FCM_TOKENS = 10
    }
}
