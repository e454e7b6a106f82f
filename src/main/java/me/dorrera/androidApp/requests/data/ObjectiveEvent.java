/*
 * Builds one objective event from JSON: the objective name, points, counter and a UTC timestamp. A
 * date that fails to parse is logged and leaves date null, so the rest of the event is still
 * returned.
 */
package me.dorrera.androidApp.requests.data;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import logging.core.Logs;
import me.dorrera.util.JsonUtils;

public final class ObjectiveEvent {
    public String objectiveName;
    public Date date;
    public int points;
    public int counter;

    protected ObjectiveEvent() {}

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    static {
        // The pattern matches the trailing 'Z' as plain text, so setting UTC here is what makes
        // the time be read as UTC.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static ObjectiveEvent fromJson(final JsonObject o) {
        final ObjectiveEvent r = new ObjectiveEvent();

        // "objective_name" is required; without it getAsString is called on null and throws.
        r.objectiveName = o.get("objective_name").getAsString();
        r.points = JsonUtils.getInt(o.get("point"), 0);
        r.counter = JsonUtils.getInt(o.get("counter"), 0);
        // Every exception is caught, including the NullPointerException from a missing "date", so
        // date is null whenever it could not be read.
        try {
            r.date = dateFormat.parse(o.get("date").getAsString());
        } catch (Exception e) {
            Logs.e(e, "exception parsing event date");
        }

        return r;
    }
}
