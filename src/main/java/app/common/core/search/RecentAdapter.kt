package app.common.core.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.RowItem
import me.dorrera.androidApp.database.Search

/**
 * The recent searches, newest first. A tap selects the search's map again.
 */
class RecentAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onRecentSearchSelected(search: Search)
    }

    var items: List<Search> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_map_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val search = items[position]
        val row = holder.itemView as RowItem
        row.primaryTV.text = search.map.text
        row.secondaryTV.text = search.map.place_name
        row.setOnClickListener { listener.onRecentSearchSelected(search) }
    }

    override fun getItemCount() = items.size
}
