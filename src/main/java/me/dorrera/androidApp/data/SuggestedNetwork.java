/*
 * Suggested network built from a venue and an optional street geocode, kept as a geospatial cache
 * entry. create needs a non-empty venue address and a non-null venue location, and otherwise
 * returns null. The venue name becomes the SSID, the venue address the label, and the geocode
 * address, when sg is given, the address. Identity rests on the SSID alone in compare, equals and
 * hashCode, so two suggestions with the same name but in different places count as one.
 */
package me.dorrera.androidApp.data;

import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheableGeospatial;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.requests.data.GoogleStreetGeocode;
import me.dorrera.androidApp.requests.data.Venue;
import me.dorrera.processing.Cacheable;

public class SuggestedNetwork implements CacheableGeospatial {
	@SuppressWarnings("unused")
	protected SuggestedNetwork() {} // for kryo

	public static SuggestedNetwork create(final Venue v, final GoogleStreetGeocode sg) {
		if (!TextUtils.isEmpty(v.address) && v.location != null) {
			SuggestedNetwork entity = new SuggestedNetwork();
			entity.ssid = v.name;
			entity.label = v.address;
			entity.location = v.location;
			if (sg != null) {
				// With no geocode, address stays null and toString shows "null" after the "@".
				entity.address = sg.address;
			}
			return entity;
		}
		return null;
	}

	public String ssid;
	public String label;
	public String address;
	public Geolocation location;

	@Override
	public final Geolocation getGeolocation() {
		return location;
	}

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		final SuggestedNetwork other = (SuggestedNetwork) another;
		return ssid.equals(other.ssid) ? Cacheable.ComparisonResult.EQUAL : Cacheable.ComparisonResult.DIFFERENT;
	}

	@Override
	public boolean equals(final Object o) {
		// equals and hashCode both use ssid only, which keeps them consistent for hash sets and
		// maps; ssid must be non-null.
		if (!(o instanceof SuggestedNetwork)) return false;
		final SuggestedNetwork other = (SuggestedNetwork) o;
		return ssid.equals(other.ssid);
	}

	@Override
	public int hashCode() {
		return ssid.hashCode();
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		ssid = input.readString();
		label = input.readString();
		// The location has no null marker, which create guarantees by requiring a non-null venue
		// location.
		location = kryo.readObject(input, Geolocation.class);
		address = input.readString();
	}

	@Override
	public String toString() {
		return label + "@" + address;
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeString(ssid);
		output.writeString(label);
		kryo.writeObject(output, location);
		output.writeString(address);
	}
}
