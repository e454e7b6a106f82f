/*
 * Holds one pending reaction's suggestion fields, place fields and timestamp, and lets it be
 * passed through an Android Parcel. writeToParcel and Creator.createFromParcel must handle the
 * same fields in the same order and types, or the values read back shift.
 */
package me.dorrera.androidApp.database

import android.os.Parcel
import android.os.Parcelable

import me.dorrera.androidApp.models.api.Category
import me.dorrera.androidApp.models.api.Protection

data class PendingReaction(
    val suggestion_id: String,
    val suggestion_ssid: String,
    val suggestion_protection: Int,
    val suggestion_password: String?,
    val place_category: Int,
    val place_latitude: Double,
    val place_longitude: Double,
    val place_name: String,
    val place_photo: String?,
    val timestamp: Long
) : Parcelable {

    /**
     * Each enum is converted from its stored Int on first access only; parceling still uses the
     * Int fields.
     */
    val suggestionProtectionEnum by lazy { Protection.fromInt(suggestion_protection) }
    val placeCategoryEnum by lazy { Category.fromInt(place_category) }

    /**
     * The nullable password and photo go through writeString, which accepts null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(suggestion_id)
        parcel.writeString(suggestion_ssid)
        parcel.writeInt(suggestion_protection)
        parcel.writeString(suggestion_password)
        parcel.writeInt(place_category)
        parcel.writeDouble(place_latitude)
        parcel.writeDouble(place_longitude)
        parcel.writeString(place_name)
        parcel.writeString(place_photo)
        parcel.writeLong(timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PendingReaction> {
        override fun createFromParcel(parcel: Parcel): PendingReaction {
            // The !! on id, ssid and name throws if the parcel held null for them.
            return PendingReaction(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PendingReaction?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val TABLE_NAME: String = "pending_reaction"

        @JvmField
        val CREATOR: Parcelable.Creator<PendingReaction> = Creator()
    }
}
