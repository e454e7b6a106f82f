package app.shared.core.home

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import app.shared.core.util.BaseRecyclerAdapter

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.Photo
import me.dorrera.androidApp.models.firestore.User

/**
 * The user's maps, each with its photo (saved in the app's "maps" directory when the map was
 * downloaded) and name. Maps whose offline region is not downloaded are shown faded. A tap selects
 * the map.
 */
class OfflinePlacesAdapter(private val listener: OfflineMapListener) : BaseRecyclerAdapter<User.Services.Map>(R.layout.home_offline_item) {

    interface OfflineMapListener {
        fun onMapSelected(map: User.Services.Map)
    }

    var downloadedIds: Set<String> = emptySet()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setMaps(maps: List<User.Services.Map>) = setItems(maps)

    override fun onCreateViewHolder(view: View): RecyclerView.ViewHolder = MapViewHolder(view)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: User.Services.Map) {
        holder as MapViewHolder
        val photoFile = holder.itemView.context.getDir("maps", android.content.Context.MODE_PRIVATE).resolve(item.id)
        holder.photo.loadImage(Glide.with(holder.itemView), photoFile.takeIf { it.exists() }, item.text)
        holder.name.text = item.text
        holder.itemView.alpha = if (item.id in downloadedIds) 1f else 0.5f
    }

    private inner class MapViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val photo: Photo = view.findViewById<Photo>(R.id.home_offline_item_photo)!!
        val name: TextView = view.findViewById<TextView>(R.id.home_offline_item_name)!!

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            getItemFor(this)?.let { listener.onMapSelected(it) }
        }
    }
}
