package app.common.core.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.mapbox.api.geocoding.v5.models.CarmenFeature

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.RowItem

/**
 * The geocoded places of a query. A tap picks one.
 */
class ResultsAdapter(private val listener: Listener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onGeocodedFeature(carmenFeature: CarmenFeature)
    }

    var items: List<CarmenFeature> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_map_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val feature = items[position]
        val row = holder.itemView as RowItem
        row.primaryTV.text = feature.text()
        row.secondaryTV.text = feature.placeName()
        row.setOnClickListener { listener.onGeocodedFeature(feature) }
    }

    override fun getItemCount() = items.size
}
