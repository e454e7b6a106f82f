package app.shared.core.reaction

import android.app.Dialog
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import me.dorrera.androidApp.R
import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.api.responses.Reaction

/**
 * The reactions of one type (the ordinal of Reaction.Type) that a suggestion got, newest first,
 * each with its time.
 */
class ReactionDialogFragment : DialogFragment() {

    /**
     * own: the reactions are the user's own.
     */
    class ReactionDialogArgs(val suggestionId: String, val reactionType: Int, val own: Boolean) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(suggestionId)
            parcel.writeInt(reactionType)
            parcel.writeInt(if (own) 1 else 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<ReactionDialogArgs> {
                override fun createFromParcel(parcel: Parcel) =
                    ReactionDialogArgs(parcel.readString()!!, parcel.readInt(), parcel.readInt() == 1)

                override fun newArray(size: Int): Array<ReactionDialogArgs?> = arrayOfNulls(size)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments().getParcelable<ReactionDialogArgs>("args")!!
        val type = Reaction.Type.values()[args.reactionType]
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(type.nameRes)
            .setMessage(R.string.reactions_none)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        (DorreraDatabase.Companion).getInstance(requireContext()).reactionDao().getBySuggestionId(args.suggestionId).observe(this) { reactions ->
            val times = reactions.filter { it.typeEnum == type }.sortedByDescending { it.created_at }
                .map { DateUtils.getRelativeTimeSpanString(it.created_at) }
            if (times.isNotEmpty()) (dialog as AlertDialog).setMessage(times.joinToString("\n"))
        }
        return dialog
    }
}
