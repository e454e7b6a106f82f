package app.shared.core.home

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import app.main.core.offline.OfflineMapsViewModel
import app.shared.core.data.MapState
import app.shared.core.data.PlaceLoader
import app.shared.core.util.FeedbackUtils

import me.dorrera.androidApp.models.api.Category
import me.dorrera.androidApp.models.api.responses.Place

/**
 * The full map: the places of its scope, the Home tab's places to show until those arrive, the
 * offline regions, and the categories the user has filtered out.
 */
class MapViewModel(application: Application) : AndroidViewModel(application) {

    val placeLoader = PlaceLoader(application)

    val offlineRepository = OfflineMapsViewModel.RegionManager

    /**
     * Sampled when the view model is created.
     */
    val isOnline: LiveData<Boolean> = MutableLiveData(!FeedbackUtils.isOffline(application))

    val fallbackData: LiveData<List<Place>?> = Transformations.map(MapState.placesResult) { it?.data?.allPlaces }

    val hiddenCategories = mutableSetOf<Category>()

    /**
     * Shows or hides a category's places; the places are drawn again.
     */
    fun toggleCategory(category: Category) {
        if (!hiddenCategories.remove(category)) hiddenCategories.add(category)
        placeLoader.places.value = placeLoader.places.value
    }
}
