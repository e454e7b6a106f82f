package app.core.common.reactions

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import me.dorrera.androidApp.R
import me.dorrera.androidApp.database.PendingReaction
import me.dorrera.androidApp.models.api.responses.Reaction

/**
 * The pending reactions, each with like, dislike and delete buttons. While a reaction is being
 * sent (its suggestion id is selected) a progress bar stands in for its buttons.
 */
class ReactionAdapter(private val listener: Listener) : ListAdapter<PendingReaction, ReactionAdapter.ViewHolder>(DIFF) {

    interface Listener {
        fun onReactionSelected(pendingReaction: PendingReaction, reactionType: Reaction.Type)

        fun deleteReaction(pendingReaction: PendingReaction)
    }

    private var selectedIds: Set<String> = emptySet()

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedIds(ids: Set<String>) {
        selectedIds = ids
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pending_reaction, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pendingReaction = getItem(position)
        holder.place.text = pendingReaction.place_name
        holder.ssid.text = pendingReaction.suggestion_ssid
        val sending = pendingReaction.suggestion_id in selectedIds
        holder.progress.visibility = if (sending) View.VISIBLE else View.GONE
        listOf(holder.like, holder.dislike, holder.delete).forEach { it.visibility = if (sending) View.GONE else View.VISIBLE }
        holder.like.setOnClickListener { listener.onReactionSelected(pendingReaction, Reaction.Type.LIKE) }
        holder.dislike.setOnClickListener { listener.onReactionSelected(pendingReaction, Reaction.Type.DISLIKE) }
        holder.delete.setOnClickListener { listener.deleteReaction(pendingReaction) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val place: TextView = ViewCompat.requireViewById(view, R.id.item_pending_reaction_place)
        val ssid: TextView = ViewCompat.requireViewById(view, R.id.item_pending_reaction_ssid)
        val progress: View = ViewCompat.requireViewById(view, R.id.item_pending_reaction_progress)
        val like: View = ViewCompat.requireViewById(view, R.id.item_pending_reaction_like)
        val dislike: View = ViewCompat.requireViewById(view, R.id.item_pending_reaction_dislike)
        val delete: View = ViewCompat.requireViewById(view, R.id.item_pending_reaction_delete)
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<PendingReaction>() {
            override fun areItemsTheSame(oldItem: PendingReaction, newItem: PendingReaction) = oldItem.suggestion_id == newItem.suggestion_id

            override fun areContentsTheSame(oldItem: PendingReaction, newItem: PendingReaction) = oldItem == newItem
        }
    }
}
