package app.common.core.dialogs

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import app.common.core.work.Migrations

import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.firestore.User

/**
 * One of the user's maps, offered to download again so its places, suggestions and reactions are
 * brought up to date. The map comes in the "args" argument.
 */
class MapEditDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val map = requireArguments().getParcelable<User.Services.Map>("args")!!
        return AlertDialog.Builder(requireContext())
            .setTitle(map.text)
            .setMessage(map.place_name)
            .setPositiveButton(R.string.download) { _, _ -> Migrations.getInstance(requireContext()).downloadMap(map) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
