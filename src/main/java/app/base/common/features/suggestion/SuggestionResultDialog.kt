package app.base.common.features.suggestion

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import app.core.common.ui.addsuggestion.AddSuggestionResult
import app.shared.core.fragment.BaseDialogFragment

import com.google.android.material.button.MaterialButton

import me.dorrera.androidApp.R

/**
 * How sending the suggestion ended. Closing it clears the response, which ends the add-suggestion
 * activity.
 */
class SuggestionResultDialog : BaseDialogFragment(R.layout.dialog_suggestion_result) {

    private val viewModel: AddSuggestionViewModel by lazy {
        ViewModelProvider(requireActivity()).get(AddSuggestionViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.suggestion_result_text)!!.setText(
            when (viewModel.response.value) {
                is AddSuggestionResult.Duplicated -> R.string.suggestion_result_duplicated
                AddSuggestionResult.Success -> R.string.suggestion_result_success
                else -> R.string.suggestion_result_error
            }
        )
        view.findViewById<MaterialButton>(R.id.suggestion_result_ok)!!.setOnClickListener {
            dismiss()
            viewModel.response.value = null
        }
    }
}
