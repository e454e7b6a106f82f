package app.common.core.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.RowItem
import me.dorrera.androidApp.models.firestore.User

/**
 * The user's maps. A tap selects one; the selected map shows its details, the others can be
 * edited. While offline only the selected map's row is enabled.
 */
class PurchasesAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onOwnedMapSelected(map: User.Services.Map)
        fun showDetailsDialog(map: User.Services.Map)
        fun showEditDialog(map: User.Services.Map)
    }

    var items: List<User.Services.Map> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var selectedMap: User.Services.Map? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var online = true
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_map_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val map = items[position]
        val row = holder.itemView as RowItem
        val selected = map.id == selectedMap?.id
        row.primaryTV.text = map.text
        row.secondaryTV.text = map.place_name
        row.isEnabled = online || selected
        row.setOnClickListener { listener.onOwnedMapSelected(map) }
        row.setOnLongClickListener {
            if (selected) listener.showDetailsDialog(map) else listener.showEditDialog(map)
            true
        }
    }

    override fun getItemCount() = items.size
}
