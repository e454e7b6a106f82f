package app.main.core.places

import android.location.Location
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import app.shared.core.util.BaseRecyclerAdapter

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.AdTemplate
import me.dorrera.androidApp.components.Photo
import me.dorrera.androidApp.models.api.responses.Place

/**
 * Places with their photo, name, street and distance from the user's location (once known).
 */
class PlacesAdapter(private val listener: Listener) : BaseRecyclerAdapter<Place>(R.layout.place_list_item) {

    interface Listener {
        fun onPlaceSelected(place: Place)

        fun observeAd(adTemplate: AdTemplate)
    }

    var location: Location? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(view: View): RecyclerView.ViewHolder = PlaceViewHolder(view)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Place) {
        holder as PlaceViewHolder
        holder.photo.loadFromStorage(Glide.with(holder.itemView), item.photo, item.name)
        holder.name.text = item.name
        holder.street.text = item.street
        holder.distance.text = location?.let { location ->
            val results = FloatArray(1)
            Location.distanceBetween(location.latitude, location.longitude, item.latitude, item.longitude, results)
            holder.itemView.context.getString(R.string.place_distance_METERS, results[0].toInt())
        }
    }

    private inner class PlaceViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val photo = view.findViewById<Photo>(R.id.place_list_item_photo)!!
        val name = view.findViewById<TextView>(R.id.place_list_item_name)!!
        val street = view.findViewById<TextView>(R.id.place_list_item_street)!!
        val distance = view.findViewById<TextView>(R.id.place_list_item_distance)!!

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            getItemFor(this)?.let { listener.onPlaceSelected(it) }
        }
    }
}
