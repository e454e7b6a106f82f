package app.shared.core.location

import android.location.Location

object LocationUtils {

    /**
     * The distance in metres between two points.
     */
    fun distanceBetween(latitude1: Double, longitude1: Double, latitude2: Double, longitude2: Double): Float {
        val results = FloatArray(1)
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results)
        return results[0]
    }
}
