/*
 * Value object for one notification record. It holds when the notification happened (a tick given
 * by the caller), its NotificationType, and optional connection and details strings. The short
 * create form passes null for both strings, and the long form strips quotes from the connection
 * name. compare always answers DIFFERENT, so no two records are ever treated as the same entry.
 */
package me.dorrera.androidApp.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.system.NotificationHelper;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;

public class NotificationsHistory implements Cacheable {
	public static NotificationsHistory create(final long tick, final NotificationHelper.NotificationType notificationType) {
		return create(tick, notificationType, null, null);
	}

	public static NotificationsHistory create(final long tick, final NotificationHelper.NotificationType notificationType, final String connection, final String details) {
		NotificationsHistory entity = new NotificationsHistory();
		entity.timestamp = tick;
		entity.type = notificationType;
		// Quotes are stripped so the stored connection name matches the stripped SSIDs kept
		// elsewhere.
		entity.connection = NetworkUtils.stripQuotes(connection);
		entity.details = details;
		return entity;
	}

	@SuppressWarnings("unused")
	protected NotificationsHistory() {} // for kryo
	public long timestamp;
	public NotificationHelper.NotificationType type;
	public String connection;
	public String details;

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		return ComparisonResult.DIFFERENT;
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		// Variable-length long encoding, matched by writeLong(timestamp, true) in write; negative
		// ticks take the longest form.
		timestamp = input.readLong(true);
		// The type is read without a null marker, so write needs a non-null type.
		type = kryo.readObject(input, NotificationHelper.NotificationType.class);
		connection = input.readString();
		details = input.readString();
	}

	@Override
	public String toString() {
		return type + " conn=" + connection + " (" + details + ")";
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeLong(timestamp, true);
		kryo.writeObject(output, type);
		output.writeString(connection);
		output.writeString(details);
	}
}
