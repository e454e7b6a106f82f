/*
 * Models a map place and implements Parcelable by hand so it can be passed between Android
 * components. writeToParcel and Creator.createFromParcel must handle the fields in the same order
 * and with the same types, since a Parcel holds no field names. The category integer maps lazily
 * to Category.
 */
package me.dorrera.androidApp.models.api.responses

import android.os.Parcel
import android.os.Parcelable
import me.dorrera.androidApp.models.api.Category

@Suppress("unused")
data class Place(
    val id: String = "",
    val name: String = "",
    val category: Int = Category.NONE.toInt(),
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val last_reaction: Long? = null,
    val street: String? = null,
    val phone: String? = null,
    val photo: String? = null
) : Parcelable {

    val categoryEnum by lazy { Category.fromInt(category) }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(category)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        // A nullable Long cannot be written directly, so a 1 or 0 flag precedes it; for null, only
        // the 0 is written and no long follows.
        if (last_reaction != null) {
            parcel.writeInt(1)
            parcel.writeLong(last_reaction)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(street)
        parcel.writeString(phone)
        parcel.writeString(photo)
    }

    class Creator : Parcelable.Creator<Place> {
        override fun createFromParcel(parcel: Parcel): Place {
            // Reads mirror writeToParcel step by step; id and name are asserted non-null, and the
            // flag int decides whether a long is read.
            return Place(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readDouble(),
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Place?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val TABLE_NAME = "place"

        @JvmField
        val CREATOR: Parcelable.Creator<Place> = Creator()
    }
}
