package app.shared.core.dialog

import android.os.Bundle
import android.view.View

import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment

import app.common.core.session.AppSession
import app.shared.core.extensions.ResourceUtils

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.SetOptions

import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.firestore.Paths
import me.dorrera.androidApp.models.firestore.UserPublic

/**
 * A dialog that edits the signed-in user's public profile. The progress bar stands in for the
 * content while the profile loads and while a change is written; a written change closes the
 * dialog.
 */
abstract class BaseLayoutDialog(@LayoutRes layoutRes: Int) : DialogFragment(layoutRes) {

    abstract val contentView: View

    abstract val progressBar: View

    /**
     * Shows the stored profile; called again whenever it changes.
     */
    abstract fun bindUser(userPublic: UserPublic)

    /**
     * Drops the views that a dialog keeps by id; the dialogs call it when their view is destroyed.
     */
    open fun clearViewCache() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showProgress(true)
        AppSession.userPublic.observe(viewLifecycleOwner) { userPublic ->
            if (userPublic != null) {
                showProgress(false)
                bindUser(userPublic)
            }
        }
    }

    /**
     * Writes the profile's non-null fields over the stored ones.
     */
    fun saveUser(userPublic: UserPublic) {
        val uid = FirebaseAuth.getInstance().uid ?: return ResourceUtils.toast(requireContext(), R.string.something_went_wrong)
        showProgress(true)
        Paths.INSTANCE.getUserPublic(uid).set(userPublic.toMap(), SetOptions.merge())
            .addOnSuccessListener(requireActivity()) { dismiss() }
            .addOnFailureListener(requireActivity()) {
                if (!isAdded || view == null) return@addOnFailureListener
                showProgress(false)
                ResourceUtils.toast(requireContext(), R.string.something_went_wrong)
            }
    }

    private fun showProgress(show: Boolean) {
        contentView.visibility = if (show) View.INVISIBLE else View.VISIBLE
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }
}
