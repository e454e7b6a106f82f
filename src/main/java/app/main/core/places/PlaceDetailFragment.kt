package app.main.core.places

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton

import app.shared.core.util.FeedbackUtils

import me.dorrera.androidApp.R
import me.dorrera.androidApp.components.AdTemplate
import me.dorrera.androidApp.components.Photo
import me.dorrera.androidApp.models.Ads
import me.dorrera.androidApp.models.api.responses.Place

/**
 * One place: its photo, name, category, street and phone, and the way there. The place comes in
 * the "args" argument.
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val place = requireArguments().getParcelable<Args>("args")!!.place
        view.findViewById<Photo>(R.id.place_detail_photo)!!.loadFromStorage(Glide.with(this), place.photo, place.name)
        view.findViewById<TextView>(R.id.place_detail_name)!!.text = place.name
        view.findViewById<TextView>(R.id.place_detail_category)!!.text = place.categoryEnum.getName(view.context, 1)
        view.findViewById<TextView>(R.id.place_detail_street)!!.text = place.street
        view.findViewById<TextView>(R.id.place_detail_phone)!!.text = place.phone
        view.findViewById<MaterialButton>(R.id.place_detail_directions)!!.setOnClickListener {
            startActivity(FeedbackUtils.createGeoIntent(place.latitude, place.longitude))
        }
        Ads.requestNativeAd(context, "place_detail")
        Ads.observeNativeAd("place_detail", viewLifecycleOwner, adTemplate!!)
    }
}
