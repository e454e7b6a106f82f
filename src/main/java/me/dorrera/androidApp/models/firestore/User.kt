/*
 * Models a user document read from Firestore, with nested services holding a premium expiry and a
 * list of saved map areas. Every constructor parameter has a default, which gives the classes the
 * no-argument constructor Firestore's object mapping needs, and @IgnoreExtraProperties drops
 * document fields that have no matching property. Each map area keeps its box and center as plain
 * doubles; its Mapbox geometry is derived lazily from them and marked @Exclude so it is never
 * written back.
 */
package me.dorrera.androidApp.models.firestore

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import java.util.Date
import kotlin.math.abs

@IgnoreExtraProperties
data class User(

    @DocumentId
    val documentId: String = "",

    val email: String? = null,

    val photoURL: String? = null,

    val provider_id: String = "",

    val provider: String = "",

    val referred: Boolean = false,

    val referral_code: String? = null,

    val requested_missing_places_review: Boolean = false,

    val last_seen: Timestamp = Timestamp(Date()),

    val services: Services = Services()
) {

    @IgnoreExtraProperties
    data class Services(

        val premium: Premium = Premium(),

        val maps: List<Map> = listOf()
    ) {

        @IgnoreExtraProperties
        data class Premium(

            val expire: Timestamp? = null
        )

        @IgnoreExtraProperties
        data class Map(

            val id: String = "",

            val text: String = "",

            val place_name: String = "",

            val lat_north: Double = 0.toDouble(),
            val lng_east: Double = 0.toDouble(),
            val lat_south: Double = 0.toDouble(),
            val lng_west: Double = 0.toDouble(),

            val lat_center: Double = 0.toDouble(),
            val lng_center: Double = 0.toDouble()

        ) : Parcelable {

            @get:Exclude
            val bounds: LatLngBounds by lazy {
                // LatLngBounds.from takes north, east, south, west, which is the order of the
                // stored fields passed here.
                LatLngBounds.from(lat_north, lng_east, lat_south, lng_west)
            }

            @get:Exclude
            val center: LatLng by lazy {
                LatLng(lat_center, lng_center)
            }

            // Bounds centred on the center point, using the smaller distance to the edges on each axis
            @get:Exclude
            val centerBounds: LatLngBounds by lazy {
                // For example, a center latitude of 10 with north 12 and south 9 gives distances 2
                // and 1, so latDistance is 1 and the box spans latitudes 9 to 11.
                val latDistance = Math.min(abs(lat_center - lat_north), abs(lat_center - lat_south))
                val lngDistance =
                    Math.min(abs(lng_center - lng_east), abs(lng_center - lng_west))
                LatLngBounds.from(
                    lat_center + latDistance,
                    lng_center + lngDistance,
                    lat_center - latDistance,
                    lng_center - lngDistance
                )
            }

            @get:Exclude
            val centerRadius: Int by lazy {
                // Distance in meters from the center to the north-east corner of centerBounds,
                // with toInt dropping the fraction.
                center.distanceTo(
                    centerBounds.northEast
                ).toInt()
            }

            /**
             * Returns 0 because no file descriptors are written to the parcel.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * This write order must match the read order in createFromParcel; changing one without
             * the other shifts every later value.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeString(text)
                parcel.writeString(place_name)
                parcel.writeDouble(lat_north)
                parcel.writeDouble(lng_east)
                parcel.writeDouble(lat_south)
                parcel.writeDouble(lng_west)
                parcel.writeDouble(lat_center)
                parcel.writeDouble(lng_center)
            }

            companion object CREATOR : Parcelable.Creator<Map> {
                override fun createFromParcel(parcel: Parcel): Map {
                    // Arguments follow the constructor's parameter order, and the three string
                    // reads expect non-null text because writeToParcel writes only non-null String
                    // properties.
                    return Map(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble(),
                        parcel.readDouble()
                    )
                }

                override fun newArray(size: Int): Array<Map?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
