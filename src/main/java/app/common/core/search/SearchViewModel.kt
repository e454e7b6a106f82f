package app.common.core.search

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.mapbox.api.geocoding.v5.GeocodingCriteria
import com.mapbox.api.geocoding.v5.MapboxGeocoding
import com.mapbox.api.geocoding.v5.models.CarmenFeature
import com.mapbox.api.geocoding.v5.models.GeocodingResponse

import app.shared.core.data.MapState
import app.shared.core.data.MapState.Source.MapDownloaded
import app.shared.core.util.FeedbackUtils

import me.dorrera.androidApp.R
import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.firestore.User

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * The search for a city or map: geocoding results, the recent searches kept in the database, the
 * map selected on the main screen and whether the device is online.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {

    class Data<T>(val data: LiveData<T>)

    val searchDao = (DorreraDatabase.Companion).getInstance(application).searchDao()

    val mapState = MapState

    /**
     * The geocoded places of the last query; null when it failed.
     */
    val results = MutableLiveData<List<CarmenFeature>?>()

    val selectedMap = Data<User.Services.Map?>(MutableLiveData((mapState.state.value as? MapDownloaded)?.map))

    val online = Data<Boolean>(MutableLiveData(!FeedbackUtils.isOffline(application)))

    var currentRequest: MapboxGeocoding? = null

    /**
     * Cities and regions.
     */
    val builder: MapboxGeocoding.Builder = MapboxGeocoding.builder()
        .accessToken(application.getString(R.string.mapbox_token))
        .geocodingTypes(GeocodingCriteria.TYPE_PLACE, GeocodingCriteria.TYPE_REGION)

    val callback = object : Callback<GeocodingResponse> {
        override fun onResponse(call: Call<GeocodingResponse>, response: Response<GeocodingResponse>) {
            results.postValue(response.body()?.features())
        }

        override fun onFailure(call: Call<GeocodingResponse>, t: Throwable) {
            // A request cancelled for a newer query leaves the results as they are.
            if (call.isCanceled) return
            Timber.e(t, "geocoding failed")
            results.postValue(null)
        }
    }
}
