/*
 * Holds one mission: id, name, an int category code, coordinates, and optional distance, street
 * and photo. Only id and name are checked for null. Distance is a boxed Float so that a missing
 * value can be told apart from zero; MissionFromUser.Companion.fromMissions reads these getters
 * and fills in a missing distance from the user's location.
 */
package me.dorrera.androidApp.models.api.responses;

import kotlin.jvm.internal.Intrinsics;

public final class Mission {
    private final String id;
    private final String name;
    private final int category;
    private final double latitude;
    private final double longitude;
    /**
     * Null when no distance was supplied; fromMissions then computes one if it has a user
     * location, or treats the mission as farthest.
     */
    private final Float distance;
    private final String street;
    private final String photo;

    public Mission() {
        // The default has empty id and name, category 5, latitude and longitude 0.0, and no
        // distance, street or photo.
        this("", "", 5, 0.0D, 0.0D, null, null, null);
    }

    public Mission(String id, String name, int category, double latitude, double longitude, Float distance, String street, String photo) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        this.id = id;
        this.name = name;
        this.category = category;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.street = street;
        this.photo = photo;
    }

    public final int getCategory() {
        return this.category;
    }

    /**
     * Returns the boxed value, so callers must handle null before unboxing.
     */
    public final Float getDistance() {
        return this.distance;
    }

    public final String getId() {
        return this.id;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getName() {
        return this.name;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final String getStreet() {
        return this.street;
    }

    /**
     * id and name are quoted but street and photo are not, so a missing street prints as
     * street=null.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder("Mission(").append("id='");
        builder.append(this.id).append("', ").append("name='");
        builder.append(this.name).append("', ").append("category=");
        builder.append(this.category);
        builder.append(", ");
        builder.append("latitude=");
        builder.append(this.latitude);
        builder.append(", ");
        builder.append("longitude=");
        builder.append(this.longitude);
        builder.append(", ");
        builder.append("distance=");
        builder.append(this.distance);
        builder.append(", ");
        builder.append("street=");
        builder.append(this.street).append(", ").append("photo=");
        return builder.append(photo).append(")").toString();
    }
}
