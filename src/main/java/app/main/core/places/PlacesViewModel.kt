package app.main.core.places

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import app.shared.core.data.MapState

import me.dorrera.androidApp.models.api.Category

/**
 * The places loaded for the main screen's map, and the category picked from them (null for all).
 */
class PlacesViewModel : ViewModel() {

    @JvmField
    val selectedCategory = MutableLiveData<Category?>()

    /**
     * Null until places have been loaded.
     */
    val result: PlacesResult?
        get() = MapState.placesResult.value?.data
}
