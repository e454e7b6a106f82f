/*
 * Pulls typed values out of Gson trees and steps through streaming JsonReader objects. Missing or
 * mismatched elements in the tree getters yield the caller's default, zero or null. Numbers or
 * booleans stored as strings are parsed, and any parse failure is swallowed. The reader helpers
 * assume the reader sits inside an object: skipObject consumes the remaining members, and seekName
 * advances to a named member or throws JsonParseException when the object ends first.
 */
package me.dorrera.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public final class JsonUtils {

	public static int getInt(final JsonElement element, final int defaultValue) {
		if (element == null) return defaultValue;
		if (element.isJsonPrimitive()) {
			JsonPrimitive p = (JsonPrimitive) element;
			// A string such as "42" is parsed by the next branch; one that fails to parse falls
			// through to defaultValue.
			if (p.isNumber()) return p.getAsInt();
			if (p.isString()) {
				try {
					return p.getAsInt();
				} catch (Exception e) {
				}
			}
		}
		return defaultValue;
	}

	public static JsonObject getJsonObject(final JsonElement element) {
		if (element == null) return null;
		if (element.isJsonObject()) return element.getAsJsonObject();
		return null;
	}

	public static void skipObject(final JsonReader reader) throws IOException {
		if (reader == null) throw new NullPointerException();
		// Does not call endObject, so the caller must still close the object afterwards.
		while (reader.hasNext()) {
			reader.nextName();
			reader.skipValue();
		}
	}

	public static void seekName(final JsonReader reader, final String expectedName) throws IOException {
		if (reader == null) throw new NullPointerException();
		while (reader.hasNext()) {
			// On a match the reader sits just before that member's value, ready to read it.
			if (expectedName.equals(reader.nextName())) {
				return;
			} else {
				reader.skipValue();
			}
		}
		throw new JsonParseException("name " + expectedName + " not found in this object");
	}

	public static boolean getBoolean(final JsonElement element, final boolean defaultValue) {
		if (element == null) return defaultValue;
		if (element.isJsonPrimitive()) {
			JsonPrimitive p = (JsonPrimitive) element;
			if (p.isBoolean()) return p.getAsBoolean();
			if (p.isString()) {
				try {
					// String parsing never fails here: any text other than "true", ignoring case,
					// such as "yes", returns false rather than defaultValue.
					return p.getAsBoolean();
				} catch (Exception e) {
				}
			}
		}
		return defaultValue;
	}

	public static boolean expectName(final String found, final String expected) {
		// Returns true or throws; it never returns false.
		if (!expected.equals(found)) throw new JsonParseException("expected name " + expected + " but found " + found);
		else return true;
	}

	public static JsonArray getJsonArray(final JsonElement element) {
		if (element == null) return null;
		if (element.isJsonArray()) return element.getAsJsonArray();
		return null;
	}

	public static void closeQuietly(final JsonReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}

	public static String getString(final JsonElement element) {
		if (element == null) return null;
		if (element.isJsonPrimitive()) {
			JsonPrimitive p = (JsonPrimitive) element;
			// Only string primitives qualify; a number or boolean returns null.
			if (p.isString()) return element.getAsString();
		}

		return null;
	}

	public static float getFloat(final JsonElement element) {
		// There is no caller default, so a missing value and a stored 0 look the same; getDouble
		// behaves alike.
		if (element == null) return 0;
		if (element.isJsonPrimitive()) {
			JsonPrimitive p = (JsonPrimitive) element;
			if (p.isNumber()) return p.getAsFloat();
			if (p.isString()) {
				try {
					return p.getAsFloat();
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}

	public static double getDouble(final JsonElement element) {
		if (element == null) return 0;
		if (element.isJsonPrimitive()) {
			JsonPrimitive p = (JsonPrimitive) element;
			if (p.isNumber()) return p.getAsDouble();
			if (p.isString()) {
				try {
					return p.getAsDouble();
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}
}
