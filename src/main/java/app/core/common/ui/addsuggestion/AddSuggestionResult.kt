package app.core.common.ui.addsuggestion

/**
 * How sending a suggestion ended: added, already suggested by someone (with the id of that
 * suggestion), or failed.
 */
sealed class AddSuggestionResult {

    object Success : AddSuggestionResult()

    class Duplicated(@JvmField val id: String) : AddSuggestionResult()

    object Error : AddSuggestionResult()
}
