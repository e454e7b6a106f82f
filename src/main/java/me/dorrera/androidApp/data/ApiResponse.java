/*
 * Wraps a JSON reply made of a status code, a message and a response string; parse reads it once
 * into an immutable value, and toString formats all three for logging.
 */
package me.dorrera.androidApp.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import me.dorrera.util.JsonUtils;

public final class ApiResponse {
    public final int status;
    public final String message;
    public final String response;

    private ApiResponse(int status, String message, String response) {
        this.status = status;
        this.message = message;
        this.response = response;
    }

    /**
     * Reads one JSON object from the reader and passes 0 to JsonUtils.getInt as the default for
     * status. A top-level value that is not an object makes getAsJsonObject throw.
     */
    public static ApiResponse parse(JsonReader reader) {
        final JsonObject object = new JsonParser().parse(reader).getAsJsonObject();

        final int status = JsonUtils.getInt(object.get("status"), 0);
        final String message = JsonUtils.getString(object.get("message"));
        final String response = JsonUtils.getString(object.get("response"));
        return new ApiResponse(status, message, response);
    }

    @Override
    public final String toString() {
        return "status=" + status + ", message=" + message + ", response=" + response;
    }
}
