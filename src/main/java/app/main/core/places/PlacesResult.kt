package app.main.core.places

import me.dorrera.androidApp.models.api.Category
import me.dorrera.androidApp.models.api.responses.Place

/**
 * The places of one area, and the same places by category.
 */
class PlacesResult(@JvmField val allPlaces: List<Place>) {

    private val byCategory: Map<Category, List<Place>> = allPlaces.groupBy { it.categoryEnum }

    /**
     * Null when the area has no place of the category.
     */
    fun forCategory(category: Category): List<Place>? = byCategory[category]
}
