package app.shared.core.home

import app.main.core.places.PlacesResult

import me.dorrera.androidApp.home.HomeCategory
import me.dorrera.androidApp.models.Resource

/**
 * Gives each category row the loaded places of its category (an empty list hides the row).
 */
class PlacesLoadedAction(private val result: Resource<PlacesResult>) : (HomeCategory) -> Unit {

    override fun invoke(category: HomeCategory) {
        category.setPlaces(result.data?.forCategory(category.category) ?: emptyList())
    }
}
