package app.base.common.features.suggestion

import android.os.Bundle
import android.view.View
import android.widget.EditText

import android.text.Editable
import android.text.TextWatcher

import me.dorrera.androidApp.R

/**
 * Step 2, for WPA-PSK networks: the password. The header image makes room for the keyboard while
 * the field has the focus.
 */
class PasswordStepFragment : AddSuggestionStepFragment(R.layout.fragment_add_suggestion_password) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<EditText>(R.id.add_suggestion_password)!!.apply {
            setText(viewModel.password.value)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    viewModel.password.value = s?.toString()
                }
            })
            setOnFocusChangeListener { _, hasFocus -> callback.scheduleImageVisibility(hasFocus) }
        }
    }
}
