package app.shared.common.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import app.core.common.api.ServiceLocator

import com.mapbox.mapboxsdk.geometry.LatLng

import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.responses.Mission
import me.dorrera.androidApp.models.api.responses.MissionFromUser

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

/**
 * The missions (places without a network yet) near the last searched location, nearest first.
 * Null until a location is searched.
 */
object SuggestedPlaceCache {

    /**
     * Setting a location searches the missions near it.
     */
    val searchLocation = MutableLiveData<LatLng>()

    private val mutableMissions = MediatorLiveData<Resource<*>?>().apply {
        value = null
        addSource(searchLocation) { search(it) }
    }

    val missions: LiveData<Resource<*>?> = mutableMissions

    /**
     * Keeps the missions shown while the new ones load; a failed search ends in Resource.Error.
     */
    private val missionsFromUser: MissionFromUser.Companion = (MissionFromUser.Companion)

    private var currentCall: Call<List<Mission>>? = null

    private fun search(location: LatLng) {
        mutableMissions.value = Resource.Loading(mutableMissions.value?.data)
        currentCall?.cancel()
        val request = ServiceLocator.api.missions(location.latitude, location.longitude)
        currentCall = request
        request.enqueue(object : Callback<List<Mission>> {
            override fun onResponse(call: Call<List<Mission>>, response: Response<List<Mission>>) {
                if (request !== currentCall) return
                val body = response.body()
                mutableMissions.postValue(
                    if (response.isSuccessful && body != null) Resource.Success(missionsFromUser.fromMissions(body, location))
                    else Resource.Error.INSTANCE
                )
            }

            override fun onFailure(call: Call<List<Mission>>, t: Throwable) {
                if (request !== currentCall) return
                Timber.w(t, "missions failed")
                mutableMissions.postValue(Resource.Error.INSTANCE)
            }
        })
    }

    /**
     * The place got its network: it is no longer a mission.
     */
    fun onSuggestionAdded(placeId: String) {
        val resource = mutableMissions.value as? Resource.Success<*> ?: return
        val missions = resource.data as List<*>
        mutableMissions.postValue(Resource.Success(missions.filter { (it as MissionFromUser).id != placeId }))
    }
}
