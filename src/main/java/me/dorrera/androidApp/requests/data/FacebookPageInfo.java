/*
 * Builds page details (id, name, optional cover image source) from an org.json response and caches
 * them through Kryo, matching entries by id.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPageInfo implements Cacheable {
    public String id;
    public String name;
    public String coverSource;

    public static FacebookPageInfo fromJson(final JSONObject response) throws JSONException {
        final FacebookPageInfo info = new FacebookPageInfo();
        info.id = response.getString("id");
        info.name = response.getString("name");
        // Without a "cover" key, coverSource stays null; Kryo's string write and read carry that
        // null through the cache.
        if (response.has("cover")) {
            info.coverSource = response.getJSONObject("cover").getString("source");
        }
        return info;
    }

    @Override
    public final ComparisonResult compare(Object value) {
        final FacebookPageInfo info = (FacebookPageInfo) value;
        // Only id decides equality, so a refreshed name or cover for the same page compares EQUAL.
        return id.equals(info.id) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Order must mirror write: id, name, then coverSource.
        id = input.readString();
        name = input.readString();
        coverSource = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(id);
        output.writeString(name);
        output.writeString(coverSource);
    }
}
