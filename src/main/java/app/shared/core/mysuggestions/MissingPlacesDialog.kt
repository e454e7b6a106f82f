package app.shared.core.mysuggestions

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import me.dorrera.androidApp.R

/**
 * Tells the user why places they suggested in the old app may be missing, and how to add them
 * again.
 */
class MissingPlacesDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.missing_places_title)
            .setMessage(R.string.missing_places_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
