package app.main.core.places

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider

import me.dorrera.androidApp.R
import me.dorrera.androidApp.models.api.Category

/**
 * Picks the category of the activity's PlacesViewModel: "All" or one of the categories.
 */
class CategoryDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val categories = Category.values()
        val names = arrayOf(getString(R.string.all)) + categories.map { it.getName(requireContext(), 2) }
        return AlertDialog.Builder(requireContext())
            .setItems(names) { _, which ->
                ViewModelProvider(requireActivity()).get(PlacesViewModel::class.java)
                    .selectedCategory.value = if (which == 0) null else categories[which - 1]
            }
            .create()
    }
}
