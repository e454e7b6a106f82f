package app.base.common.features.suggestion

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * One page of the add-suggestion steps. It shares the activity's AddSuggestionViewModel and
 * reaches the activity through Callback.
 */
abstract class AddSuggestionStepFragment(@LayoutRes layoutRes: Int) : Fragment(layoutRes) {

    interface Callback {
        /**
         * Sends the user to connect to a Wi-Fi network, and brings them back once connected.
         */
        fun startSuggestionFlow()

        fun showErrorAndFinish(logMessage: String, messageRes: Int)

        /**
         * Moves on to entering a place that is not listed.
         */
        fun showPlaceInsertStep()

        /**
         * Hides the header image (for the keyboard) or shows it again.
         */
        fun scheduleImageVisibility(hidden: Boolean)
    }

    val viewModel: AddSuggestionViewModel by lazy {
        ViewModelProvider(requireActivity()).get(AddSuggestionViewModel::class.java)
    }

    val callback: Callback
        get() = requireActivity() as Callback
}
