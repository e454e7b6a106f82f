package app.shared.core.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.shared.core.util.FeedbackUtils

import me.dorrera.androidApp.components.LocationCoordinator

/**
 * A tab of the main screen, made from its layout. A tab whose layout root is a LocationCoordinator
 * also follows the device location: the coordinator asks for the location permission until it is
 * granted, and every location (null while none is known) reaches onLocationChanged.
 */
abstract class BaseFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes), LocationCoordinator.Listener {

    val locationViewModel: LocationViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LocationViewModel::class.java)
    }

    val locationCoordinator: LocationCoordinator
        get() = requireView() as LocationCoordinator

    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) locationViewModel.start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view !is LocationCoordinator) return
        view.listener = this
        locationViewModel.location.observe(viewLifecycleOwner) { onLocationChanged(it) }
        if (ContextCompat.checkSelfPermission(view.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationViewModel.start()
        } else {
            view.showChild(0)
        }
    }

    open fun onLocationChanged(location: Location?) {
    }

    override fun onPermissionClick(view: View) {
        permissionRequest.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Opens the search for a place, as the way on without a location.
     */
    override fun onSearchClick(view: View) {
        startActivity(Intent().setClassName(view.context, "me.dorrera.androidApp.search.SearchActivity"))
    }

    fun openUrl(url: String) {
        startActivity(FeedbackUtils.urlIntent(url))
    }

    /**
     * Drops the views that a tab keeps by id; the tabs call it when their view is destroyed.
     */
    open fun clearViewCache() {
    }
}
