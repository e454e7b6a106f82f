package app.main.core.places

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth

import app.core.common.repository.ReactionRepository
import app.main.core.location.LocationProvider
import app.shared.core.util.FeedbackUtils

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.AdTemplate
import me.dorrera.androidApp.components.Photo
import me.dorrera.androidApp.database.DorreraDatabase
import me.dorrera.androidApp.models.Ads
import me.dorrera.androidApp.models.api.Protection
import me.dorrera.androidApp.models.api.responses.Place
import me.dorrera.androidApp.models.api.responses.Reaction

/**
 * One place: its photo, name, category, street and phone, its suggested networks, and the way
 * there. The place comes in the "args" argument.
 */
class PlaceDetailFragment : Fragment(R.layout.fragment_place_detail) {

    /**
     * The place, and whether it is shown over the full map.
     */
    class Args(val place: Place, val fromMap: Boolean) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(place, flags)
            parcel.writeInt(if (fromMap) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Args> {
                override fun createFromParcel(parcel: Parcel) =
                    Args(parcel.readParcelable(Place::class.java.classLoader)!!, parcel.readInt() == 1)

                override fun newArray(size: Int) = arrayOfNulls<Args>(size)
            }
        }
    }

    /**
     * The ad at the foot of the place; null while the fragment has no view.
     */
    val adTemplate: AdTemplate?
        get() = view?.findViewById(R.id.place_detail_ad_template)

    /**
     * Colours the bar at the top of the place, the handle of the full map's sheet.
     */
    fun setStopBarColor(color: Int) {
        view?.findViewById<View>(R.id.place_detail_stop_bar)?.setBackgroundColor(color)
    }

    /**
     * The place's networks from the database (a downloaded map put them there), each with the
     * signed-in user's own reactions to it: a tap on a row uses the network and posts its view, the
     * thumbs like or dislike it.
     */
    private fun showNetworks(networks: LinearLayout, place: Place) {
        val database = (DorreraDatabase.Companion).getInstance(requireContext())
        val suggestions = database.suggestionDao().getByPlaceId(place.id)
        val reactions = database.reactionDao().getByPlaceId(place.id, FirebaseAuth.getInstance().uid.orEmpty())
        val repository = ReactionRepository.getInstance(requireContext())
        val show = Observer<Any?> {
            networks.removeAllViews()
            for (suggestion in suggestions.value.orEmpty()) {
                val row = layoutInflater.inflate(R.layout.item_place_network, networks, false)
                row.findViewById<TextView>(R.id.item_place_network_ssid)!!.text = suggestion.ssid
                row.findViewById<TextView>(R.id.item_place_network_protection)!!.text = Protection.fromInt(suggestion.protection).name
                row.findViewById<TextView>(R.id.item_place_network_reaction)!!.text = reactions.value.orEmpty()
                    .filter { it.suggestion_id == suggestion.id }.mapNotNull { it.typeEnum }.joinToString { getString(it.nameRes) }
                row.findViewById<TextView>(R.id.item_place_network_view)!!.text = suggestion.view.toString()
                row.findViewById<TextView>(R.id.item_place_network_like)!!.apply {
                    text = suggestion.like.toString()
                    setOnClickListener { repository.post(suggestion.id, Reaction.Type.LIKE) }
                }
                row.findViewById<TextView>(R.id.item_place_network_dislike)!!.apply {
                    text = suggestion.dislike.toString()
                    setOnClickListener { repository.post(suggestion.id, Reaction.Type.DISLIKE) }
                }
                row.setOnClickListener { repository.postView(suggestion, place, LocationProvider.getInstance(requireActivity()).location) }
                networks.addView(row)
            }
        }
        suggestions.observe(viewLifecycleOwner, show)
        reactions.observe(viewLifecycleOwner, show)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val place = requireArguments().getParcelable<Args>("args")!!.place
        view.findViewById<Photo>(R.id.place_detail_photo)!!.loadFromStorage(Glide.with(this), place.photo, place.name)
        view.findViewById<TextView>(R.id.place_detail_name)!!.text = place.name
        view.findViewById<TextView>(R.id.place_detail_category)!!.text = place.categoryEnum.getName(view.context, 1)
        view.findViewById<TextView>(R.id.place_detail_street)!!.text = place.street
        view.findViewById<TextView>(R.id.place_detail_phone)!!.text = place.phone
        showNetworks(view.findViewById(R.id.place_detail_networks)!!, place)
        view.findViewById<MaterialButton>(R.id.place_detail_directions)!!.setOnClickListener {
            startActivity(FeedbackUtils.createGeoIntent(place.latitude, place.longitude))
        }
        Ads.requestNativeAd(context, "place_detail")
        Ads.observeNativeAd("place_detail", viewLifecycleOwner, adTemplate!!)
    }
}
