package app.shared.core.util

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of items that all use one layout; subclasses make the holder for an item view and bind an
 * item to it.
 */
abstract class BaseRecyclerAdapter<T>(@LayoutRes private val itemLayout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<T> = emptyList()

    abstract fun onCreateViewHolder(view: View): RecyclerView.ViewHolder

    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T)

    /**
     * Replaces the items and redraws the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<T>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * The item the holder shows; null when it shows none right now.
     */
    fun getItemFor(holder: RecyclerView.ViewHolder): T? = items.getOrNull(holder.adapterPosition)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        onCreateViewHolder(LayoutInflater.from(parent.context).inflate(itemLayout, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder, items[position])

    override fun getItemCount(): Int = items.size
}
