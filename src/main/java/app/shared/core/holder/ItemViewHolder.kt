package app.shared.core.holder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import me.dorrera.androidApp.components.RowItem

/**
 * The holder of a list item whose view is a RowItem.
 */
open class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    @JvmField
    val rowItem: RowItem = view as RowItem
}
