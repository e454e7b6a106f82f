/*
 * Parses a gamification objective from Gson JSON, maps its type text to one of three int kinds,
 * and caches it through Kryo. Objectives are identified by name alone. The kind is written as a
 * single byte masked to four bits, so the kind constants must stay within that range.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;
import me.dorrera.util.JsonUtils;

public class GamificationObjective implements Cacheable {
    /**
     * Kind codes 0 to 2, small enough for the 4-bit mask used in read and write.
     */
    public static final int TROPHY = 0;
    public static final int OBJECTIVE = 1;
    public static final int ACTION = 2;

    public String name;
    public int kind;
    public int points;
    public String parent;
    public String title;
    public String description;
    private String icon;
    private String iconUrl;
    private boolean isActive;

    protected GamificationObjective() {}

    public static GamificationObjective fromJson(JsonObject objectiveJson) {
        final GamificationObjective objective = new GamificationObjective();
        objective.name = objectiveJson.get("name").getAsString();

        final String kind = JsonUtils.getString(objectiveJson.get("type"));
        if (kind != null) {
            // Only "trophy" and "objective" get their own kind; "action", any other text and a
            // missing type all become ACTION.
            switch (kind) {
                case "trophy":
                    objective.kind = TROPHY;
                    break;
                case "objective":
                    objective.kind = OBJECTIVE;
                    break;
                case "action":
                default:
                    objective.kind = ACTION;
                    break;
            }
        } else {
            objective.kind = ACTION;
        }

        objective.icon = JsonUtils.getString(objectiveJson.get("icon"));
        objective.iconUrl = JsonUtils.getString(objectiveJson.get("icon_url"));
        // Points are read from the "point" key and default to 0.
        objective.points = JsonUtils.getInt(objectiveJson.get("point"), 0);
        objective.parent = JsonUtils.getString(objectiveJson.get("parent"));
        // isActive defaults to true when absent, unlike the other parsed flags in this package,
        // which default to false.
        objective.isActive = JsonUtils.getBoolean(objectiveJson.get("isActive"), true);
        // title and description are required; if one is missing, the Gson access throws.
        objective.title = objectiveJson.get("title").getAsString();
        objective.description = objectiveJson.get("description").getAsString();
        return objective;
    }

    @Override
    public final ComparisonResult compare(Object value) {
        final GamificationObjective objective = (GamificationObjective) value;
        return name.equals(objective.name) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        name = input.readString();
        // The byte is masked to its low four bits, giving 0 to 15, so kinds 0, 1 and 2 round-trip
        // unchanged.
        kind = input.readByte() & 0xf;
        icon = input.readString();
        iconUrl = input.readString();
        points = input.readInt();
        parent = input.readString();
        title = input.readString();
        description = input.readString();
        isActive = input.readBoolean();
    }

    @Override
    public String toString() {
        // kind prints as its number, so an action reads like "name (title) +10 2".
        return this.name + " (" + title + ") +" + points + " " + kind;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(name);
        output.writeByte(kind & 0xf);
        output.writeString(icon);
        output.writeString(iconUrl);
        output.writeInt(points);
        output.writeString(parent);
        output.writeString(title);
        output.writeString(description);
        output.writeBoolean(isActive);
    }
}
