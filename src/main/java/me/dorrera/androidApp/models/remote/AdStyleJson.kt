/*
 * Parses an ad styling object from JSON into a light and a dark set of colors. The top-level
 * fromJson reads the "light" and "dark" sub-objects and passes each to Values.fromJson, which
 * reads eight color strings through Color.parseColor. A missing key or an unparseable color
 * becomes null instead of throwing, so a partial config gives partial values. A missing or
 * non-object theme gives a null Values.
 */
package me.dorrera.androidApp.models.remote

import android.graphics.Color

import org.json.JSONObject

data class AdStyleJson(
    val light: Values?,
    val dark: Values?
) {
    /**
     * Every color is nullable; null means the key was absent or its string could not be parsed.
     */
    data class Values(
        val attribution_background_color: Int?,
        val attribution_text_color: Int?,
        val button_big_background_color: Int?,
        val button_big_stroke_color: Int?,
        val button_big_text_color: Int?,
        val button_medium_text_color: Int?,
        val card_background_color: Int?,
        val card_stroke_color: Int?
    ) {
        companion object {

            private const val KEY_CARD_BACKGROUND_COLOR = "card_background_color"
            private const val KEY_CARD_STROKE_COLOR = "card_stroke_color"
            private const val KEY_BUTTON_BIG_BACKGROUND_COLOR = "button_big_background_color"
            private const val KEY_BUTTON_BIG_STROKE_COLOR = "button_big_stroke_color"
            private const val KEY_BUTTON_BIG_TEXT_COLOR = "button_big_text_color"
            private const val KEY_BUTTON_MEDIUM_TEXT_COLOR = "button_medium_text_color"
            private const val KEY_ATTRIBUTION_BACKGROUND_COLOR = "attribution_background_color"
            private const val KEY_ATTRIBUTION_TEXT_COLOR = "attribution_text_color"

            /**
             * getString throws when the key is missing, and parseColor throws on an unknown
             * format; both are caught. For example, "#FF0000" gives 0xFFFF0000.
             */
            private fun getColor(json: JSONObject, key: String): Int? =
                try {
                    Color.parseColor(json.getString(key))
                } catch (e: Exception) {
                    null
                }

            /**
             * The arguments are positional and follow the constructor's field order, not the order
             * of the key constants, so any reordering of fields must be matched here.
             */
            fun fromJson(json: JSONObject) =
                Values(
                    getColor(json, KEY_ATTRIBUTION_BACKGROUND_COLOR),
                    getColor(json, KEY_ATTRIBUTION_TEXT_COLOR),
                    getColor(json, KEY_BUTTON_BIG_BACKGROUND_COLOR),
                    getColor(json, KEY_BUTTON_BIG_STROKE_COLOR),
                    getColor(json, KEY_BUTTON_BIG_TEXT_COLOR),
                    getColor(json, KEY_BUTTON_MEDIUM_TEXT_COLOR),
                    getColor(json, KEY_CARD_BACKGROUND_COLOR),
                    getColor(json, KEY_CARD_STROKE_COLOR)
                )
        }
    }

    companion object {

        private const val KEY_LIGHT = "light"
        private const val KEY_DARK = "dark"

        /**
         * getJSONObject throws when the key is missing or its value is not an object; that theme
         * then becomes null.
         */
        private fun getValues(json: JSONObject, key: String): Values? =
            try {
                Values.fromJson(json.getJSONObject(key))
            } catch (e: Exception) {
                null
            }

        fun fromJson(json: JSONObject) =
            AdStyleJson(
                getValues(json, KEY_LIGHT),
                getValues(json, KEY_DARK)
            )
    }
}
