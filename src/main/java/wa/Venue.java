package wa;

/**
 * A venue near the phone, as the handheld lists it for binding on the watch.
 */
public final class Venue {
    public final String id;
    public final String name;
    public final String summary;
    public final double lat;
    public final double lng;
    public final String category;

    public Venue(String id, String name, String summary, double lat, double lng, String category) {
        this.id = id;
        this.name = name;
        this.summary = summary;
        this.lat = lat;
        this.lng = lng;
        this.category = category;
    }
}
