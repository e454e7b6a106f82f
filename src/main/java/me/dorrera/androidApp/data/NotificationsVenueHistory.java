/*
 * Value object for a notification tied to a venue: time, NotificationType, connection name, venue
 * name and id, plus a list of ticks. Both create forms end in build, which rejects a null type.
 * The full form also rejects a null venue name. The short form leaves the venue name, id and
 * connection null. compare matches records by venueId alone.
 */
package me.dorrera.androidApp.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;

public class NotificationsVenueHistory implements Cacheable {
	public static NotificationsVenueHistory create(final long tick, final NotificationHelper.NotificationType notificationType) {
		List<Long> ticks = new ArrayList<Long>();
		ticks.add(Long.valueOf(1));
		return build(tick, notificationType, null, null, ticks, null);
	}

	public static NotificationsVenueHistory create(final long tick, final NotificationHelper.NotificationType notificationType, final String connection, final String venueName, final List<Long> ticks, final String venueId) {
		// Only the full form insists on a venue name; the short form goes straight to build with a
		// null name.
		if (venueName == null) throw new NullPointerException();
		return build(tick, notificationType, connection, venueName, ticks, venueId);
	}

	private static NotificationsVenueHistory build(final long tick, final NotificationHelper.NotificationType notificationType, final String connection, final String venueName, final List<Long> ticks, final String venueId) {
		if (notificationType == null) throw new NullPointerException();
		NotificationsVenueHistory entity = new NotificationsVenueHistory();
		entity.timestamp = tick;
		entity.type = notificationType;
		// details always starts null for created records; only read fills it in.
		entity.details = null;
		entity.connection = NetworkUtils.stripQuotes(connection);
		entity.venueName = venueName;
		entity.ticks = ticks;
		entity.venueId = venueId;
		return entity;
	}

	@SuppressWarnings("unused")
	protected NotificationsVenueHistory() {} // for kryo

	public long timestamp;
	public NotificationHelper.NotificationType type;
	private Set<String> details;
	private String connection;
	public String venueName;
	public String venueId;
	/**
	 * ticks is neither written nor read, so it does not survive serialization; after a read it
	 * holds whatever the construction left, the empty list from this initializer.
	 */
	public List<Long> ticks = new ArrayList<Long>();

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		NotificationsVenueHistory result = (NotificationsVenueHistory) another;
		// Entries with equal venueId compare EQUAL regardless of type or time; the receiver's
		// venueId must be non-null for this call.
		return (venueId.equals(result.venueId)) ? Cacheable.ComparisonResult.EQUAL : Cacheable.ComparisonResult.DIFFERENT;
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		timestamp = input.readLong(true);
		type = kryo.readObject(input, NotificationHelper.NotificationType.class);
		// details is read as a nullable HashSet, matching writeObjectOrNull in write.
		details = kryo.readObjectOrNull(input, HashSet.class);
		connection = input.readString();
		venueName = input.readString();
		venueId = input.readString();
	}

	@Override
	public String toString() {
		return type + " det=" + details + " conn=" + connection + " (" + venueName + ")";
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeLong(timestamp, true);
		kryo.writeObject(output, type);
		kryo.writeObjectOrNull(output, details, HashSet.class);
		output.writeString(connection);
		output.writeString(venueName);
		output.writeString(venueId);
	}
}
