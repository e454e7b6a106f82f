/*
 * Builds a cacheable gamification profile from a JSON object and stores it through Kryo. fromJson
 * reads the id, points, user details, an optional geo block and the "archivements" object. Within
 * that object, four action keys fill plain counters and every other key becomes a
 * GamificationAchievement in a list. The nested name, geocode and achievement types each parse
 * their own JSON and have their own read and write, which the outer read and write call in one
 * fixed order. compare treats two users as equal when their ids match.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import logging.core.Logs;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class GamificationUser implements Cacheable {
    /**
     * Shared by read and write so that both sides use the same list format. Each element is
     * written through its own KryoSerializable methods. The false argument tells Kryo's
     * CollectionSerializer that elements cannot be null, so no null markers are written and the
     * list must hold no null element.
     */
    private static Serializer achievementSerializer =
        new CollectionSerializer( GamificationAchievement.class,
                                  new DefaultSerializers.KryoSerializableSerializer(),
                                  false );
    public int points;
    public GamificationName name;
    public GamificationGeocode geocode;
    public List<GamificationAchievement> achievements;
    public String id;
    /**
     * Set only from the speedtest, bind, rate and unlock action entries, and left at 0 when an
     * entry is absent.
     */
    public int bindCount, rateCount, unlockCount, speedtestCount;

    protected GamificationUser() {
        // avoid direct instantiation
    }

    public static GamificationUser fromJson( JsonObject jsonObject ) {
        GamificationUser gu = new GamificationUser();

        gu.id = JsonUtils.getString( jsonObject.get( "id" ) );
        // 0 is the fallback given to JsonUtils.getInt for the points value.
        gu.points = JsonUtils.getInt( jsonObject.get( "points" ), 0 );
        // user_details is required: Gson's get returns null for a missing member, so
        // getAsJsonObject would then throw a NullPointerException.
        gu.name = GamificationName.fromJson( jsonObject.get( "user_details" ).getAsJsonObject() );
        // GamificationGeocode.fromJson turns a null object into a null geocode, which is why read
        // and write use the OrNull calls for this field.
        gu.geocode = GamificationGeocode.fromJson( JsonUtils.getJsonObject( jsonObject.get( "geo" ) ) );

        // The default is an immutable empty list, so nothing may be added to it. It is replaced by
        // a mutable ArrayList only when the achievements object is present.
        gu.achievements = Collections.emptyList();
        final JsonObject jsonAchievements = JsonUtils.getJsonObject( jsonObject.get( "archivements" ) );
        if ( jsonAchievements != null ) {
            final Set<Map.Entry<String,JsonElement>> achievements = jsonAchievements.entrySet();
            // The capacity counts every entry, including the four counters that never enter the
            // list, so it can exceed the final size.
            gu.achievements = new ArrayList<>( achievements.size() );

            for ( Map.Entry<String,JsonElement> entry : achievements ) {
                final String name = entry.getKey();
                // Every entry value must be a JSON object, or getAsJsonObject throws an
                // IllegalStateException.
                final JsonObject jsonAchievement = entry.getValue().getAsJsonObject();

                // For example, "bind_action" with settings.counter 3 sets bindCount to 3 and adds
                // nothing to the list. Any unrecognized key, such as a badge name, becomes an
                // achievement instead.
                switch ( name ) {
                    case "speedtest_action":
                        gu.speedtestCount = readCounter( jsonAchievement );
                        break;
                    case "bind_action":
                        gu.bindCount = readCounter( jsonAchievement );
                        break;
                    case "rate_action":
                        gu.rateCount = readCounter( jsonAchievement );
                        break;
                    case "unlock_action":
                        gu.unlockCount = readCounter( jsonAchievement );
                        break;
                    default:
                        final GamificationAchievement achievement =
                            GamificationAchievement.fromJson( name, jsonAchievement );
                        // The check keeps the list free of null elements, which
                        // achievementSerializer requires.
                        if ( achievement != null ) {
                            gu.achievements.add( achievement );
                        }
                }
            }
        }

        return gu;
    }

    /**
     * Expects the path settings.counter. A missing level throws a NullPointerException, and a
     * counter value that is not a number makes getAsInt throw.
     */
    private static int readCounter( JsonObject jsonAchievement ) {
        return jsonAchievement.get( "settings" )
                              .getAsJsonObject()
                              .get( "counter" )
                              .getAsInt();
    }

    @Override
    public final ComparisonResult compare( Object object ) {
        // The cast throws ClassCastException for any other type, and a null id on this instance
        // throws a NullPointerException.
        final GamificationUser other = (GamificationUser)object;
        return ( this.id.equals( other.id ) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT );
    }

    @Override
    public void read( Kryo kryo, Input input ) {
        // The field order here must mirror write exactly. Swapping two reads would shift every
        // later value in the stream.
        this.id = input.readString();
        this.points = input.readInt();
        this.speedtestCount = input.readInt();
        this.bindCount = input.readInt();
        this.rateCount = input.readInt();
        this.unlockCount = input.readInt();
        // name is read without a null marker because write uses writeObject, so name must be
        // non-null when writing. fromJson always sets it.
        this.name = kryo.readObject( input, GamificationName.class );
        this.geocode = kryo.readObjectOrNull( input, GamificationGeocode.class );

        // The list is always read back as a mutable ArrayList, even when an immutable empty list
        // was written.
        this.achievements = kryo.readObject( input, ArrayList.class, achievementSerializer );
    }

    @Override
    public void write( Kryo kryo, Output output ) {
        output.writeString( this.id );
        output.writeInt( this.points );
        output.writeInt( this.speedtestCount );
        output.writeInt( this.bindCount );
        output.writeInt( this.rateCount );
        output.writeInt( this.unlockCount );
        kryo.writeObject( output, this.name );
        kryo.writeObjectOrNull( output, this.geocode, GamificationGeocode.class );
        kryo.writeObject( output, this.achievements, achievementSerializer );
    }

    /**
     * Personal details from user_details. Only username is visible outside the class.
     */
    public static class GamificationName implements KryoSerializable {
        public String username;
        private String name, surname, email, gender;
        private Date birthday;

        protected GamificationName() {
            // avoid direct instantiation
        }

        public static GamificationName fromJson( JsonObject jsonObject ) {
            GamificationName gn = new GamificationName();

            gn.name = JsonUtils.getString( jsonObject.get( "name" ) );
            gn.surname = JsonUtils.getString( jsonObject.get( "surname" ) );
            gn.username = JsonUtils.getString( jsonObject.get( "username" ) );
            // Expects day/month/year, so "07/03/1990" gives 7 March 1990. SimpleDateFormat is
            // lenient by default, so "31/02/1990" rolls over to 3 March 1990. A parse failure is
            // logged and leaves birthday null, and the remaining fields are still read.
            try {
                final String birthday = JsonUtils.getString( jsonObject.get( "birthday" ) );
                if ( birthday != null ) {
                    gn.birthday = new SimpleDateFormat( "dd/MM/yyyy", Locale.US ).parse( birthday );
                }
            } catch ( Exception e ) {
                Logs.e( e, "exception parsing birthday" );
            }
            gn.email = JsonUtils.getString( jsonObject.get( "email" ) );
            gn.gender = JsonUtils.getString( jsonObject.get( "gender" ) );

            return gn;
        }

        @Override
        public void read( Kryo kryo, Input input ) {
            // Mirrors the order in write. birthday is the only nullable value carried with a null
            // marker.
            this.name = input.readString();
            this.surname = input.readString();
            this.username = input.readString();
            this.birthday = kryo.readObjectOrNull( input, Date.class );
            this.email = input.readString();
            this.gender = input.readString();
        }

        @Override
        public void write( Kryo kryo, Output output ) {
            output.writeString( this.name );
            output.writeString( this.surname );
            output.writeString( this.username );
            kryo.writeObjectOrNull( output, this.birthday, Date.class );
            output.writeString( this.email );
            output.writeString( this.gender );
        }
    }

    /**
     * Optional location block of a user. Its fromJson returns null when there is no block.
     */
    public static class GamificationGeocode implements KryoSerializable {
        public Geolocation location;
        private String placeId;
        private String country;

        public static GamificationGeocode fromJson( JsonObject jsonObject ) {
            GamificationGeocode ggc;

            if ( jsonObject == null ) {
                ggc = null;
            } else {
                ggc = new GamificationGeocode();
                ggc.location = Geolocation.of( JsonUtils.getDouble( jsonObject.get( "lat" ) ),
                                               JsonUtils.getDouble( jsonObject.get( "lng" ) ) );
                ggc.placeId = JsonUtils.getString( jsonObject.get( "placeId" ) );
                ggc.country = JsonUtils.getString( jsonObject.get( "country" ) );
            }

            return ggc;
        }

        @Override
        public void read( Kryo kryo, Input input ) {
            // location is read without a null marker because write uses writeObject, so location
            // must be present whenever a geocode is written.
            this.location = kryo.readObject( input, Geolocation.class );
            this.placeId = input.readString();
            this.country = input.readString();
        }

        @Override
        public String toString() {
            // Renders as location, then the place id and country in parentheses, for example
            // "<location> (id, country)".
            StringBuilder builder = new StringBuilder();

            builder.append( this.location );
            builder.append( " (" ).append( this.placeId );
            builder.append( ", " ).append( this.country );
            builder.append( ')' );

            return builder.toString();
        }

        @Override
        public void write( Kryo kryo, Output output ) {
            kryo.writeObject( output, this.location );
            output.writeString( this.placeId );
            output.writeString( this.country );
        }
    }

    /**
     * One named achievement with its completion state. Ordering follows completion only, while
     * equality follows id only.
     */
    public static class GamificationAchievement implements KryoSerializable, Comparable {
        /**
         * The 'Z' is quoted, so it is matched as literal text and not read as a zone. The time is
         * interpreted in the format's default time zone.
         */
        private static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US );
        public String id;
        public boolean completed;
        private Date completedAt;

        protected GamificationAchievement() {
            // avoid direct instantiation
        }

        public static GamificationAchievement fromJson( String name, JsonObject jsonObject ) {
            GamificationAchievement achievement = null;

            // Returns null when either the name or the object is null.
            if ( ( name != null ) && ( jsonObject != null ) ) {
                achievement = new GamificationAchievement();

                achievement.id = name;
                // Only the status "complete" marks an achievement done. Any other status, or no
                // status, leaves completed false and completedAt null.
                if ( "complete".equals( JsonUtils.getString( jsonObject.get( "status" ) ) ) ) {
                    achievement.completed = true;
                    // A missing or malformed completed_at is caught and logged. completed stays
                    // true while completedAt stays null.
                    try {
                        achievement.completedAt =
                            DATE_FORMAT.parse( jsonObject.get( "completed_at" ).getAsString() );
                    } catch ( Exception e ) {
                        Logs.e( e, "exception parsing completed_at" );
                    }
                }
            }

            return achievement;
        }

        /**
         * Completed achievements sort before incomplete ones. For example, this completed and
         * other incomplete gives -1. Equal completion gives 0, so a stable sort such as
         * Collections.sort keeps the original order within each group.
         */
        public final int compareCompletion( GamificationAchievement other ) {
            int val;

            if ( this.completed ) {
                val = other.completed ? 0 : -1;
            } else {
                val = other.completed ? 1 : 0;
            }

            return val;
        }

        @Override
        public int compareTo( Object o ) {
            // The cast throws ClassCastException if o is not a GamificationAchievement.
            return compareCompletion( (GamificationAchievement)o );
        }

        @Override
        public boolean equals( Object o ) {
            // Only id is compared, so two achievements with different ids but the same completion
            // are unequal yet compareTo returns 0 for them.
            return o instanceof GamificationAchievement && id.equals( ( (GamificationAchievement)o ).id );
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public void read( Kryo kryo, Input input ) {
            this.id = input.readString();
            this.completed = input.readBoolean();
            // completedAt is present in the stream only after a true flag. read and write must
            // apply the same condition, or every later byte is misread.
            if ( this.completed ) {
                this.completedAt = kryo.readObjectOrNull( input, Date.class );
            }
        }

        @Override
        public String toString() {
            // Produces "id completed at <time>", "id completed" when the time is unknown, or "id
            // incomplete".
            StringBuilder builder = new StringBuilder();

            builder.append( this.id );
            if ( this.completed ) {
                builder.append( " completed" );
                if ( this.completedAt != null )
                    builder.append( " at " ).append( DATE_FORMAT.format( this.completedAt ) );
            } else {
                builder.append( " incomplete" );
            }

            return builder.toString();
        }

        @Override
        public void write( Kryo kryo, Output output ) {
            output.writeString( this.id );
            output.writeBoolean( this.completed );
            if ( this.completed ) {
                kryo.writeObjectOrNull( output, this.completedAt, Date.class );
            }
        }
    }
}
