/*
 * Pairs a creation time with a User.Services.Map, stored under TABLE_NAME.
 */
package me.dorrera.androidApp.database

import me.dorrera.androidApp.models.firestore.User

data class Search(
    val created_at: Long,
    val map: User.Services.Map
) {
    companion object {
        const val TABLE_NAME: String = "recent_search"
    }
}
