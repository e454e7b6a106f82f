package app.shared.core.data

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.Resource
import me.dorrera.androidApp.models.api.responses.PostReaction
import me.dorrera.androidApp.models.api.responses.Suggestion

/**
 * A user's suggestions, as the database holds them: a Load request follows the user's rows,
 * which arrive as Resource.Success after a Resource.Loading with the list shown so far.
 */
class SuggestionStore(context: Context) {

    sealed class Request {
        class Load(val uid: String) : Request()
    }

    private val database = (DorreraDatabase.Companion).getInstance(context.applicationContext)

    @JvmField
    val requests = MutableLiveData<Request>()

    private val mutableSuggestions = MediatorLiveData<Resource<List<Suggestion>>>()

    val suggestions: LiveData<Resource<List<Suggestion>>> = mutableSuggestions

    private var rows: LiveData<List<Suggestion>>? = null

    init {
        mutableSuggestions.addSource(requests) { request ->
            when (request) {
                is Request.Load -> load(request.uid)
            }
        }
    }

    private fun load(uid: String) {
        rows?.let { mutableSuggestions.removeSource(it) }
        mutableSuggestions.value = Resource.Loading(mutableSuggestions.value?.data)
        val userRows = database.suggestionDao().getByUserId(uid)
        rows = userRows
        mutableSuggestions.addSource(userRows) { list: List<Suggestion> -> mutableSuggestions.value = Resource.Success(list) }
    }

    /**
     * Shows the server's counts of a suggestion at once, before the database has them.
     */
    fun update(fields: PostReaction.SuggestionFields) {
        val list = mutableSuggestions.value?.data ?: return
        mutableSuggestions.postValue(Resource.Success(list.map {
            if (it.id == fields.id) it.copy(view = fields.view, like = fields.like, dislike = fields.dislike, last_reaction = fields.last_reaction)
            else it
        }))
    }

    companion object {

        /**
         * Stores the suggestion; the stores following its user's rows get it from there.
         */
        @JvmStatic
        fun save(context: Context, suggestion: Suggestion) {
            (DorreraDatabase.Companion).getInstance(context).suggestionDao().insert(suggestion)
        }

        @JvmStatic
        fun delete(context: Context, suggestionId: String) {
            (DorreraDatabase.Companion).getInstance(context).suggestionDao().delete(suggestionId)
        }
    }

    /**
     * The store of the suggestions tab.
     */
    object Primary {
        @JvmField
        val holder = InstanceHolder<SuggestionStore>()
    }

    /**
     * The store of a second screen showing suggestions.
     */
    object Secondary {
        @JvmField
        val holder = InstanceHolder<SuggestionStore>()
    }
}
