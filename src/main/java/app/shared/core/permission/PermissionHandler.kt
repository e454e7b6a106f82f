package app.shared.core.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar

import me.dorrera.androidApp.R

/**
 * Runs actions that need the location permission, asking for it first when it is missing.
 */
interface PermissionHandler {

    fun withLocationPermission(action: Runnable)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)

    /**
     * Asks through the activity; a refusal is told in a snackbar on the given view.
     */
    class Default(private val activity: Activity, private val view: View) : PermissionHandler {

        private val pending = mutableListOf<Runnable>()

        override fun withLocationPermission(action: Runnable) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                action.run()
            } else {
                pending.add(action)
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_LOCATION) return
            val actions = pending.toList()
            pending.clear()
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                actions.forEach { it.run() }
            } else {
                Snackbar.make(view, R.string.location_permission_text, Snackbar.LENGTH_LONG).show()
            }
        }

        private companion object {
            const val REQUEST_LOCATION = 1
        }
    }
}
