package app.main.core.location

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import app.shared.core.base.LocationViewModel
import app.shared.core.extensions.ResourceUtils

import me.dorrera.androidApp.R

/**
 * The device location for an activity, from the activity's LocationViewModel (the one its tabs
 * share). It starts following the location once the permission is granted.
 */
class LocationProvider(private val activity: FragmentActivity) {

    private val locationViewModel = ViewModelProvider(activity).get(LocationViewModel::class.java)

    init {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationViewModel.start()
        }
    }

    /**
     * The latest location; null while none is known.
     */
    val location: Location?
        get() = locationViewModel.location.value

    /**
     * Every location while the activity lives; null while none is known.
     */
    fun observeLocation(observer: (Location?) -> Unit) {
        locationViewModel.location.observe(activity) { observer(it) }
    }

    companion object SuggestionLauncher {

        @JvmStatic
        fun getInstance(activity: FragmentActivity) = LocationProvider(activity)

        /**
         * Runs the action with the current location; without one the user is told so.
         */
        fun launch(activity: FragmentActivity, action: (Location) -> Unit) {
            val location = getInstance(activity).locationViewModel.location.value
            if (location != null) {
                action(location)
            } else {
                ResourceUtils.toast(activity, R.string.location_none)
            }
        }
    }
}
