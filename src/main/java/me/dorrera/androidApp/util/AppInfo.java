package me.dorrera.androidApp.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import timber.log.Timber;

/**
 * What the app knows about itself: its version, the hash of its signing certificate, a
 * per-install device id, and the client id and secret it shows its own servers. The application
 * fills these once at start; the secret and client id stay null until set, and requests are then
 * sent unsigned.
 */
public final class AppInfo {

	/**
	 * True once the application has filled the fields below.
	 */
	public static boolean initialized;

	/**
	 * Version of the installed package.
	 */
	public static VersionInfo current;

	public static String signatureHash;

	public static String deviceId;

	public static String clientId;

	public static String secret;

	private AppInfo() {}

	/**
	 * A new SHA-256 digest, or null where the platform has none.
	 */
	public static MessageDigest getDigest() {
		try {
			return MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			Timber.e(e, "no SHA-256 digest");
			return null;
		}
	}

	/**
	 * A new random id, with or without the dashes of its UUID form.
	 */
	public static String generateId(boolean dashes) {
		String id = UUID.randomUUID().toString();
		return dashes ? id : id.replace("-", "");
	}

	/**
	 * The version name, or else the version code as text. Empty before the application filled it
	 * in.
	 */
	public static String getAppVersion(boolean name) {
		if (current == null) return "";
		return name ? current.versionName : String.valueOf(current.versionCode);
	}

	/**
	 * True once the application has filled these fields in; before that, the given default.
	 */
	public static boolean isEnabled(boolean defaultValue) {
		return initialized || defaultValue;
	}

	/**
	 * Code, name and flags of the installed package.
	 */
	public static final class VersionInfo {
		public final int versionCode;
		public final String versionName;
		public final byte flags;

		public VersionInfo(int versionCode, String versionName, byte flags) {
			this.versionCode = versionCode;
			this.versionName = versionName;
			this.flags = flags;
		}
	}
}
