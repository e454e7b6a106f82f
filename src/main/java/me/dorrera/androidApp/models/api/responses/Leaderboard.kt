/*
 * Holds one month's ranking response: ranked users with their points and optional country, plus a
 * separate user point total.
 */
package me.dorrera.androidApp.models.api.responses

data class Leaderboard(
    val leaderboard: List<Rank> = emptyList(),
    val month: Int = DEFAULT_MONTH,
    val user_points: Int = DEFAULT_USER_POINTS
) {
    data class Rank(
        val user_id: String,
        val name: String,
        val points: Int,
        val country: String?
    )

    companion object {
        const val DEFAULT_MONTH = 0
        /**
         * A missing user_points value defaults to -1, which differs from a genuine score of 0.
         */
        const val DEFAULT_USER_POINTS = -1
    }
}
