/*
 * Models a submitted place suggestion and its review outcome, keeping category and status as raw
 * integers and mapping them lazily to enums. Status is stored as the ordinal of Status, so each
 * constant's position matters. Each constant carries the icon, label and color to show for it.
 */
package me.dorrera.androidApp.models.api.responses

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.api.Category

data class PendingSuggestion(
    val id: String = "",
    val place_name: String = "",
    val place_category: Int = Category.NONE.toInt(),
    val created_at: Long = 0,
    val status: Int = Status.PENDING.ordinal
) {

    val placeCategoryEnum by lazy { Category.fromInt(place_category) }

    // Unknown status values fall back to PENDING
    val statusEnum by lazy { Status.values().getOrNull(status) ?: Status.PENDING }

    @Suppress("unused")
    enum class Status(@DrawableRes val iconRes: Int, @StringRes val textRes: Int, @ColorRes val colorRes: Int) {
        /**
         * Reordering or inserting constants shifts ordinals and changes how stored status integers
         * map; 0 is PENDING, and 3 is REJECTED_OTHER.
         */
        PENDING(
            R.drawable.ic_twotone_schedule_24,
            R.string.pending_review,
            R.color.orange
        ),
        REJECTED_DUPLICATED(
            R.drawable.ic_twotone_close_24,
            R.string.rejected_duplicated,
            R.color.red
        ),
        REJECTED_INVALID(
            R.drawable.ic_twotone_close_24,
            R.string.rejected_invalid,
            R.color.red
        ),
        REJECTED_OTHER(
            R.drawable.ic_twotone_close_24,
            R.string.rejected,
            R.color.red
        )
    }
}
