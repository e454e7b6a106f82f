/*
 * Spherical-earth helpers that work in meters and degrees. distance() gives the great-circle
 * distance by the haversine formula. destination() gives the point reached by travelling from a
 * start point along a heading. boundingBox() builds a box from two such destination points.
 */
package me.dorrera.androidApp.cache;

public final class GeoMath
{
	private static double haversine(double theta)
	{
		//(1 − cos(θ))/2 = sin²(θ/2)
		double sin = Math.sin(theta / 2);
		return sin * sin;
	}
	
	public static double distance(Geolocation a, Geolocation b)
	{
		double lat0 = Math.toRadians(a.latitude), lon0 = Math.toRadians(a.longitude);
		double lat1 = Math.toRadians(b.latitude), lon1 = Math.toRadians(b.longitude);
		
		double haversineLat = haversine(lat0 - lat1);
		double haversineLon = haversine(lon0 - lon1);
		double haversineSum = haversineLat + Math.cos(lat0) * haversineLon * Math.cos(lat1);
		
		final double earthRadius = 6_371_009;
		
		// Example: from (0, 0) to (0, 1), haversineSum is about 7.615e-5, giving about 111,195 m.
		return 2 * earthRadius * Math.asin(Math.sqrt(haversineSum));  // haversine distance
	}
	
	public static Geobounds boundingBox(Geolocation center, double radius)
	{
		// The corners lie radius meters from the center, one to the southwest (225°) and one to
		// the northeast (45°).
		return Geobounds.fromCorners(
			destination(center, radius, 225),
			destination(center, radius, 45)
		);
	}

	public static Geolocation destination(Geolocation a, double distance, double heading)
	{
		final double earthRadius = 6371009; //(in meter)
		
		// angular distance covered on earth’s surface
		double p = distance / earthRadius;
		// The heading is in degrees clockwise from north; from (0, 0), 111,195 m at heading 0
		// gives about (1, 0).
		heading = Math.toRadians(heading);

		double newLat, newLon;
		
		double lat1 = Math.toRadians(a.latitude);
		double lon1 = Math.toRadians(a.longitude);
		
		double cosp = Math.cos(p), sinp = Math.sin(p);
		double sinLat1 = Math.sin(lat1), cosLat1 = Math.cos(lat1);
		double sinh = Math.sin(heading), cosh = Math.cos(heading);
		
		double sinNewLat = cosp * sinLat1 + sinp * cosLat1 * cosh;
		newLat = Math.asin(sinNewLat);
		newLon = lon1 + Math.atan2(sinp * cosLat1 * sinh, cosp - sinLat1 * sinNewLat);
		
		return Geolocation.of(Math.toDegrees(newLat), Math.toDegrees(newLon));
	}
}
