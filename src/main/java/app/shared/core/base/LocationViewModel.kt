package app.shared.core.base

import android.annotation.SuppressLint
import android.app.Application
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The device location, shared by the tabs of an activity. Null until start, and when no provider is
 * enabled.
 */
class LocationViewModel(application: Application) : AndroidViewModel(application) {

    private val locationManager = ContextCompat.getSystemService(application, LocationManager::class.java)!!

    private val mutableLocation = MutableLiveData<Location?>()

    val location: LiveData<Location?> = mutableLocation

    private val listener = LocationListener { mutableLocation.value = it }

    private var started = false

    /**
     * Follows the best enabled provider, beginning with its last known location (null if it has
     * none). The location permission must be granted; later calls do nothing.
     */
    @SuppressLint("MissingPermission")
    fun start() {
        if (started) return
        started = true
        val provider = locationManager.getBestProvider(Criteria(), true)
        if (provider == null) {
            mutableLocation.value = null
            return
        }
        mutableLocation.value = locationManager.getLastKnownLocation(provider)
        locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MILLIS, UPDATE_DISTANCE_METERS, listener, Looper.getMainLooper())
    }

    override fun onCleared() {
        locationManager.removeUpdates(listener)
    }

    private companion object {
        const val UPDATE_INTERVAL_MILLIS = 60_000L
        const val UPDATE_DISTANCE_METERS = 50f
    }
}
