/*
 * Turns Mission records into Parcelable values that always carry a float distance, sorted nearest
 * first, and passes them between Android components through a Parcel. The Companion's fromMissions
 * copies each mission, keeps its given distance or computes one from the user's location, and
 * stores Float.MAX_VALUE when neither is possible so those entries sort last. Two lazily computed
 * values, the Category enum and a formatted distance string, are derived on first access from
 * category and distance. writeToParcel and Creator.createFromParcel must keep the same field
 * order.
 */
package me.dorrera.androidApp.models.api.responses;

import android.os.Parcel;
import android.os.Parcelable;

import app.shared.core.location.LocationUtils;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import me.dorrera.androidApp.models.api.Category;
import me.dorrera.util.StringUtils;

public final class MissionFromUser implements Parcelable {
    /**
     * Holds fromMissions; the public constructor taking a DefaultConstructorMarker only forwards
     * to the private one.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<MissionFromUser> CREATOR = new MissionFromUser.Creator();
    private final String id;
    private final String name;
    private final int category;
    private final double latitude;
    private final double longitude;
    /**
     * A primitive float, unlike Mission's boxed Float; Float.MAX_VALUE here means no distance
     * could be found.
     */
    private final float distance;
    private final String street;
    private final String photo;

    public final String getPhoto() {
        return photo;
    }

    public final Category getCategoryEnum() {
        // The first call runs Category.Companion.fromInt on category and caches the result; later
        // calls return the cached value.
        return (Category) this.categoryEnumDelegate.getValue();
    }

    public final int getCategory() {
        return this.category;
    }

    public final String getPrettyDistance() {
        // Formatted once by StringUtils.formatDistance and cached; for an unknown distance it
        // formats Float.MAX_VALUE.
        return (String) this.prettyDistanceDelegate.getValue();
    }

    public final float getDistance() {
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

    public final String getStreet() {
        return this.street;
    }

    /**
     * Both delegates are built in the constructor and are not written to the Parcel; an
     * unparcelled copy rebuilds them from category and distance.
     */
    private final Lazy categoryEnumDelegate;
    private final Lazy prettyDistanceDelegate;
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public MissionFromUser(String id, String name, int category, double latitude, double longitude, float distance, String street, String photo) {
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
        // LazyKt.lazy without a mode uses synchronized initialization, so concurrent first reads
        // compute the value only once.
        this.categoryEnumDelegate = LazyKt.lazy(new Function0<Category>() {
            public final Category invoke() {
                return Category.Companion.fromInt(MissionFromUser.this.getCategory());
            }
        });
        this.prettyDistanceDelegate = LazyKt.lazy(new Function0<String>() {
            public final String invoke() {
                return StringUtils.formatDistance(MissionFromUser.this.getDistance()).toString();
            }
        });
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("MissionWithDistance(").append("id='");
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

    /**
     * Writes the eight fields in a fixed order that createFromParcel reads back; adding, removing
     * or reordering a field here must be matched there. The lazy values are not written.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeInt(this.category);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeFloat(this.distance);
        parcel.writeString(this.street);
        parcel.writeString(this.photo);
    }

    public static void getCategoryEnum$annotations() {
    }

    public static void getPrettyDistance$annotations() {
    }

    public static final class Creator implements Parcelable.Creator<MissionFromUser> {
        public final MissionFromUser createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Reads follow writeToParcel's order, and the constructor checks id and name again
            // with checkNotNullParameter.
            return new MissionFromUser(in.readString(), in.readString(), in.readInt(), in.readDouble(), in.readDouble(), in.readFloat(), in.readString(), in.readString());
        }

        public final MissionFromUser[] newArray(int size) {
            return new MissionFromUser[size];
        }
    }

    public static final class Companion {
        /**
         * missions must not be null but userLocation may be. Returns a new mutable list and leaves
         * the input unchanged.
         */
        public final List<MissionFromUser> fromMissions(List<Mission> missions, LatLng userLocation) {
            Intrinsics.checkNotNullParameter(missions, "missions");
            List<MissionFromUser> result = new ArrayList<>();
            Iterator<Mission> iterator = missions.iterator();

            while(iterator.hasNext()) {
                Mission item = iterator.next();
                String id = item.getId();
                String name = item.getName();
                int category = item.getCategory();
                double latitude = item.getLatitude();
                double longitude = item.getLongitude();
                Float distance = item.getDistance();
                // Missions whose distance is unknown sort last.
                float sortDistance = Float.MAX_VALUE;
                // A distance already on the mission is kept; one is computed only when it is
                // missing and a user location exists.
                if (distance == null) {
                    if (userLocation != null) {
                        // The user's latitude and longitude are passed before the mission's.
                        distance = LocationUtils.INSTANCE.distanceBetween(userLocation.getLatitude(), userLocation.getLongitude(), item.getLatitude(), item.getLongitude());
                    } else {
                        distance = null;
                    }
                }

                // For example, a mission with no distance and a null userLocation keeps
                // sortDistance at Float.MAX_VALUE, while one with distance 120.5 gets 120.5.
                if (distance != null) {
                    sortDistance = distance.floatValue();
                }

                String street = item.getStreet();

                String photo = item.getPhoto();
                result.add(new MissionFromUser(id, name, category, latitude, longitude, sortDistance, street, photo));
            }
            List<MissionFromUser> $this$sortWith = result;
            // Lists with zero or one entry are returned without sorting, since there is nothing to
            // order.
            if ($this$sortWith.size() > 1) {
                Comparator<MissionFromUser> comparator = new Comparator<MissionFromUser>() {
                    public final int compare(MissionFromUser first, MissionFromUser second) {
                        // compareValues on the boxed distances gives ascending order.
                        // Collections.sort is stable, so missions with equal distances, including
                        // all unknown ones at Float.MAX_VALUE, keep their input order.
                        return ComparisonsKt.compareValues(first.getDistance(), second.getDistance());
                    }
                };
                Intrinsics.checkNotNullParameter($this$sortWith, "$this$sortWith");
                Intrinsics.checkNotNullParameter(comparator, "comparator");
                if ($this$sortWith.size() > 1) {
                    Collections.sort($this$sortWith, comparator);
                }
            }

            return result;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
