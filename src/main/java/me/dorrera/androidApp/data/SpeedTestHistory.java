/*
 * Records one speed test result, inserted into a store by store when a host is given. Each result
 * holds a host, a label, a timestamp, and upload, download and latency figures. The host has
 * quotes stripped. compare treats results for the same host as equal, so time and speeds play no
 * part in it.
 */
package me.dorrera.androidApp.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;

public class SpeedTestHistory implements KryoSerializable, Cacheable {
	/**
	 * The parameters come in the order upload then download, while the serialized order is
	 * download then upload.
	 */
	public static void store(final Context context, final String host, final String title, final Long timestamp, final double uploadSpeed, final double downloadSpeed, final double latency) {
		if (host != null) {
			final SpeedTestHistory entity = new SpeedTestHistory();
			entity.host = NetworkUtils.stripQuotes(host);
			entity.label = title;
			entity.timestamp = timestamp;
			entity.uploadSpeed = uploadSpeed;
			entity.downloadSpeed = downloadSpeed;
			entity.latency = latency;
			CacheManager.getInstance(context).getStore(SpeedTestHistory.class).insert(entity);
		}
	}

	@SuppressWarnings("unused")
	protected SpeedTestHistory() {} // for kryo
	public Long timestamp;
	public String host;
	private String label;
	private double uploadSpeed;
	private double downloadSpeed;
	private double latency;

	@Override
	public final Cacheable.ComparisonResult compare(final Object another) {
		final SpeedTestHistory other = (SpeedTestHistory) another;
		if (host.equals(other.host)) {
			return Cacheable.ComparisonResult.EQUAL;
		} else return Cacheable.ComparisonResult.DIFFERENT;
	}

	@Override
	public void read(final Kryo kryo, final Input input) {
		host = input.readString();
		label = input.readString();
		timestamp = input.readLong();
		// Download is read before upload, matching write; read and write must keep this order or
		// the two values swap.
		downloadSpeed = input.readDouble();
		uploadSpeed = input.readDouble();
		latency = input.readDouble();
	}

	@Override
	public String toString() {
		return label + " - " + host + " - " + timestamp + " - " + uploadSpeed;
	}

	@Override
	public void write(final Kryo kryo, final Output output) {
		output.writeString(host);
		output.writeString(label);
		// timestamp is unboxed here, so it must be non-null when written.
		output.writeLong(timestamp);
		output.writeDouble(downloadSpeed);
		output.writeDouble(uploadSpeed);
		output.writeDouble(latency);
	}
}
