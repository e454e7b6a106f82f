package app.common.core.ui

import androidx.fragment.app.FragmentManager

import app.core.common.helpers.AppPreferences
import app.lib.core.dialogs.UpdateRequiredDialog

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

import me.dorrera.androidApp.models.remote.RemoteConfigParam

/**
 * Acts on the remote config fetched while the main screen is open: a required version above this
 * build (218) puts UpdateRequiredDialog over the screen, once.
 */
class RemoteConfigListener(
    private val fragmentManager: FragmentManager,
    private val appPreferences: AppPreferences
) : (Map<String, FirebaseRemoteConfigValue?>) -> Unit {

    override fun invoke(values: Map<String, FirebaseRemoteConfigValue?>) {
        val requiredVersion = RemoteConfigParam.AppRequiredVersion.INSTANCE.fromMap(values)
        if (requiredVersion != null && requiredVersion > 218 && fragmentManager.findFragmentByTag(UpdateRequiredDialog.TAG) == null) {
            UpdateRequiredDialog().show(fragmentManager, UpdateRequiredDialog.TAG)
        }
    }
}
