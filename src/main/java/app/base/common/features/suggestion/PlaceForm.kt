package app.base.common.features.suggestion

import me.dorrera.androidApp.models.api.Category

/**
 * A new place as entered in the add-suggestion steps.
 */
data class PlaceForm(
    @JvmField val name: String,
    @JvmField val categoryId: Int,
    @JvmField val address: String
) {
    val category: Category
        get() = Category.fromInt(categoryId)
}
