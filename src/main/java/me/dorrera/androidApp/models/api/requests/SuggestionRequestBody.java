/*
 * Describes a network suggestion by MAC, SSID, protection code and password, in one of two forms.
 * ForPlace ties it to an existing place by id, and NewPlace carries the name, category, street and
 * coordinates of a place to create. The private constructor limits subclasses to these two nested
 * classes. id() joins the fields with commas, and each subclass appends its own fields after the
 * base ones, so the result is a string built from every field.
 */
package me.dorrera.androidApp.models.api.requests;

public abstract class SuggestionRequestBody {

    private final String mac;
    private final String ssid;
    /**
     * A plain int with no range check here; any value passes through unchanged.
     */
    private final int protection;
    private final String password;

    private SuggestionRequestBody(String mac, String ssid, int protection, String password) {
        this.mac = mac;
        this.ssid = ssid;
        this.protection = protection;
        this.password = password;
    }

    public final String getMac() {
        return this.mac;
    }

    public final String getPassword() {
        return this.password;
    }

    public final int getProtection() {
        return this.protection;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public String id() {
        // A null field prints as the text null; for example, mac "aa", ssid "Net", protection 2
        // and a null password give "aa,Net,2,null".
        return this.mac + ',' + this.ssid + ',' + this.protection + ',' + this.password;
    }

    public String toString() {
        // Unlike the other string fields, password is printed without quotes.
        return "SuggestionRequestBody(mac='" + this.mac + "', ssid='" + this.ssid + "', protection=" + this.protection + ", password=" + this.password + ')';
    }

    public static final class ForPlace extends SuggestionRequestBody {

        private final String place_id;

        public ForPlace(String mac, String ssid, int protection, String password, String place_id) {
            super(mac, ssid, protection, password);
            this.place_id = place_id;
        }

        public String id() {
            // Adds the place id after the base fields; the example above with place_id "p1"
            // becomes "aa,Net,2,null,p1".
            return super.id() + ',' + this.place_id;
        }

        public final String getPlace_id() {
            return this.place_id;
        }

        public String toString() {
            // Builds on the base output, so the result reads
            // SuggestionRequestBody(...).ForPlace(place_id='...').
            return super.toString() + ".ForPlace(place_id='" + this.place_id + "')";
        }
    }

    public static final class NewPlace extends SuggestionRequestBody {

        private final String place_name;
        private final int place_category;
        private final String place_street;
        private final double place_latitude;
        private final double place_longitude;

        public NewPlace(String mac, String ssid, int protection, String password,
                        String place_name, int place_category, String place_street, double place_latitude, double place_longitude) {
            super(mac, ssid, protection, password);

            this.place_name = place_name;
            this.place_category = place_category;
            this.place_street = place_street;
            this.place_latitude = place_latitude;
            this.place_longitude = place_longitude;
        }

        public String id() {
            // The coordinates are concatenated as Java double text, so latitude 48.85 appears as
            // "48.85", and a whole number such as 2.0 keeps its ".0".
            return super.id() + ',' + this.place_name + ',' + this.place_category + ',' + this.place_street + ',' + this.place_latitude + ',' + this.place_longitude;
        }

        public final int getPlace_category() {
            return this.place_category;
        }

        public final double getPlace_latitude() {
            return this.place_latitude;
        }

        public final double getPlace_longitude() {
            return this.place_longitude;
        }

        public final String getPlace_name() {
            return this.place_name;
        }

        public final String getPlace_street() {
            return this.place_street;
        }

        public String toString() {
            // Follows the same pattern as ForPlace, adding the new-place fields in a
            // .NewPlace(...) suffix after the base output.
            return super.toString() + ".NewPlace(place_name='" + this.place_name + "', place_category=" + this.place_category + ", place_street='" + this.place_street + "', place_latitude=" + this.place_latitude + ", place_longitude=" + this.place_longitude + ')';
        }
    }
}
