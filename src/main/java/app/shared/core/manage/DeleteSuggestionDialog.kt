package app.shared.core.manage

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

import androidx.fragment.app.DialogFragment
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import me.dorrera.androidApp.R
import me.dorrera.androidApp.workers.PostSuggestionWorker

/**
 * Asks before deleting one of the user's suggestions (a pending one too, named by its place) and
 * deletes it through PostSuggestionWorker, api 1 for a suggestion and 3 for a pending one.
 */
class DeleteSuggestionDialog : DialogFragment() {

    class DeleteSuggestionArgs(val id: String, val placeName: String?, val pending: Boolean) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeString(placeName)
            parcel.writeInt(if (pending) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<DeleteSuggestionArgs> {
                override fun createFromParcel(parcel: Parcel) =
                    DeleteSuggestionArgs(parcel.readString()!!, parcel.readString(), parcel.readInt() == 1)

                override fun newArray(size: Int): Array<DeleteSuggestionArgs?> = arrayOfNulls(size)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments().getParcelable<DeleteSuggestionArgs>("args")!!
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.delete_suggestion_title)
            .setMessage(getString(R.string.delete_suggestion_message, args.placeName.orEmpty()))
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.delete_suggestion_confirm) { _, _ -> delete(args) }
            .create()
    }

    private fun delete(args: DeleteSuggestionArgs) {
        val request = OneTimeWorkRequest.Builder(PostSuggestionWorker::class.java)
            .setInputData(Data.Builder().putInt("api", if (args.pending) 3 else 1).putString("suggestionId", args.id).build())
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(requireContext()).enqueueUniqueWork("DeleteSuggestion.${args.id}", ExistingWorkPolicy.KEEP, request)
    }
}
