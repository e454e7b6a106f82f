package me.dorrera.androidApp.util;

/**
 * The SecureRandom fixes for Android 4.1 to 4.3 (API 16 to 18), whose default PRNG was badly
 * seeded. Those versions are below the app's minSdk (21), so there is nothing to apply.
 */
public final class PrngFixer {

	private PrngFixer() {
	}

	public static void apply() {
		// every supported version has a correctly seeded SecureRandom
	}
}
