package app.core.common.reactions

import androidx.lifecycle.Observer
import androidx.work.WorkInfo

/**
 * Hands each state of the work sending a reaction to the view model, under its suggestion id.
 */
class ReactionStateObserver<T : WorkInfo.State?>(
    private val model: PendingReactionsViewModel,
    private val suggestionId: String
) : Observer<T> {

    override fun onChanged(state: T) {
        model.setState(suggestionId, state)
    }
}
