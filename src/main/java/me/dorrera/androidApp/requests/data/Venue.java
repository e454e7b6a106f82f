/*
 * Plain holder for a venue's name, address, check-in count, location and category; toString joins
 * name, address and the location's own text.
 */
package me.dorrera.androidApp.requests.data;

import me.dorrera.androidApp.cache.Geolocation;

public final class Venue {
    public String name;
    public String address;
    public int checkins;
    public Geolocation location;
    public String category;

    @Override
    public final String toString() {
        return name + " " + address + " (" + location + ")";
    }
}
