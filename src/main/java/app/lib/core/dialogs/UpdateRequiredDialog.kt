package app.lib.core.dialogs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import me.dorrera.androidApp.R

/**
 * Tells that this version is no longer supported. It can't be dismissed: its one button opens the
 * app's store page and closes the screen beneath.
 */
class UpdateRequiredDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.update_required_title)
            .setMessage(R.string.update_required_message)
            .setPositiveButton(R.string.update_required_button) { _, _ ->
                val activity = requireActivity()
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
                )
                activity.finish()
            }
            .create()
    }

    companion object {
        const val TAG = "UpdateRequiredDialog"
    }
}
