/*
 * Models a reaction of a given type on a suggestion, keeping the type as a string and mapping it
 * lazily to the Type enum. Type ties view, like and dislike each to an icon, two colors and a
 * label, and converts between the enum and its string form.
 */
package me.dorrera.androidApp.models.api.responses

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import me.dorrera.androidApp.R

data class Reaction(
    val id: String = "",
    val type: String = "",
    val suggestion_id: String = "",
    val user_id: String = "",
    val created_at: Long = 0
) {

    /**
     * Null for any string other than the three known ones.
     */
    val typeEnum by lazy { Type.fromPrimitive(type) }

    @Suppress("unused")
    enum class Type(
        @DrawableRes val iconRes: Int,
        @ColorRes val colorRes: Int,
        @ColorRes val lightColorRes: Int,
        @StringRes val nameRes: Int
    ) {
        VIEW(
            R.drawable.ic_twotone_visibility_24,
            R.color.color_on_primary,
            R.color.gray_fill,
            R.string.visualization
        ),
        LIKE(
            R.drawable.ic_twotone_thumb_up_24,
            R.color.blue,
            R.color.blue_light,
            R.string.like
        ),
        DISLIKE(
            R.drawable.ic_twotone_thumb_down_24,
            R.color.red,
            R.color.red_light,
            R.string.dislike
        );

        /**
         * The when covers every constant with no else branch, so adding a constant fails to
         * compile until it gets a string here.
         */
        fun toPrimitive() = when (this) {
            VIEW -> PRIMITIVE_VIEW
            LIKE -> PRIMITIVE_LIKE
            DISLIKE -> PRIMITIVE_DISLIKE
        }

        companion object {
            const val PRIMITIVE_VIEW = "view"
            const val PRIMITIVE_LIKE = "like"
            const val PRIMITIVE_DISLIKE = "dislike"

            @JvmStatic
            fun fromPrimitive(type: String) = when (type) {
                PRIMITIVE_VIEW -> VIEW
                PRIMITIVE_LIKE -> LIKE
                PRIMITIVE_DISLIKE -> DISLIKE
                else -> null
            }
        }
    }

    companion object {
        const val TABLE_NAME = "reaction"
    }
}
