package me.dorrera.androidApp.models.api.responses

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A network (mac, ssid, protection) suggested for a place, with the counts of the reactions it got.
 * place_name and place_photo are filled in locally so the suggestion can be shown without its place.
 */
@Entity(tableName = Suggestion.TABLE_NAME, indices = [Index("place_id")])
data class Suggestion(
    @PrimaryKey
    val id: String = "",
    val place_id: String = "",
    val user_id: String? = null,
    // Stored flattened in the legacy_user_id and legacy_user_name columns
    @Embedded(prefix = "legacy_user_")
    val legacy_user: LegacyUser? = null,
    val mac: String = "",
    val ssid: String = "",
    val protection: Int = 0,
    val created_at: Long = 0,
    val view: Int = 0,
    val like: Int = 0,
    val dislike: Int = 0,
    val last_reaction: Long? = null,
    val data: String? = null,
    val place_name: String? = null,
    val place_photo: String? = null
) {

    data class LegacyUser(
        val id: String? = null,
        val name: String? = null
    )

    companion object {
        const val TABLE_NAME = "suggestion"
    }
}
