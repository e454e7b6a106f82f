package app.shared.core.mysuggestions

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.AdTemplate
import me.dorrera.androidApp.models.api.responses.PendingSuggestion
import me.dorrera.androidApp.models.api.responses.Reaction
import me.dorrera.androidApp.models.api.responses.Suggestion

/**
 * The suggestions tab's list: the native ad first, then the user's pending suggestions and
 * suggestions (an item is a pair with one half set), and, while missingPlaces is set, a last row
 * that opens the missing places.
 */
@SuppressLint("NotifyDataSetChanged")
class SuggestionsAdapter(private val callback: AdCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface AdCallback {
        fun onAdTemplateReady(adTemplate: AdTemplate)

        fun showDeleteDialog(item: Pair<PendingSuggestion?, Suggestion?>, menuItem: MenuItem)

        fun showReactionDialog(suggestion: Suggestion, reactionType: Reaction.Type)

        fun showMissingPlacesDialog()
    }

    private var items: List<Pair<PendingSuggestion?, Suggestion?>> = emptyList()

    var missingPlaces: Boolean by Delegates.observable(false) { _, old, new ->
        if (old != new) notifyDataSetChanged()
    }

    fun submitList(list: List<Pair<PendingSuggestion?, Suggestion?>>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = 1 + items.size + if (missingPlaces) 1 else 0

    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_AD
        position <= items.size -> TYPE_SUGGESTION
        else -> TYPE_MISSING_PLACES
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_AD -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_my_suggestions_ad, parent, false)) {}.also {
                callback.onAdTemplateReady(ViewCompat.requireViewById(it.itemView, R.id.my_suggestions_ad_template))
            }
            TYPE_SUGGESTION -> SuggestionViewHolder(inflater.inflate(R.layout.item_my_suggestion, parent, false))
            else -> object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_my_suggestions_missing_places, parent, false)) {}.also {
                it.itemView.setOnClickListener { callback.showMissingPlacesDialog() }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is SuggestionViewHolder) return
        val item = items[position - 1]
        val (pending, suggestion) = item
        holder.place.text = pending?.place_name ?: suggestion?.place_name
        holder.detail.text = if (pending != null) holder.itemView.context.getString(pending.statusEnum.textRes) else suggestion?.ssid
        holder.like.visibility = if (suggestion != null) View.VISIBLE else View.GONE
        holder.dislike.visibility = holder.like.visibility
        if (suggestion != null) {
            holder.like.text = suggestion.like.toString()
            holder.dislike.text = suggestion.dislike.toString()
            holder.like.setOnClickListener { callback.showReactionDialog(suggestion, Reaction.Type.LIKE) }
            holder.dislike.setOnClickListener { callback.showReactionDialog(suggestion, Reaction.Type.DISLIKE) }
        }
        holder.menu.setOnClickListener { view ->
            PopupMenu(view.context, view).apply {
                inflate(R.menu.menu_suggestion)
                setOnMenuItemClickListener { menuItem ->
                    callback.showDeleteDialog(item, menuItem)
                    true
                }
                show()
            }
        }
    }

    class SuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val place: TextView = ViewCompat.requireViewById(view, R.id.item_my_suggestion_place)
        val detail: TextView = ViewCompat.requireViewById(view, R.id.item_my_suggestion_detail)
        val like: TextView = ViewCompat.requireViewById(view, R.id.item_my_suggestion_like)
        val dislike: TextView = ViewCompat.requireViewById(view, R.id.item_my_suggestion_dislike)
        val menu: View = ViewCompat.requireViewById(view, R.id.item_my_suggestion_menu)
    }

    private companion object {
        const val TYPE_AD = 0
        const val TYPE_SUGGESTION = 1
        const val TYPE_MISSING_PLACES = 2
    }
}
