/*
 * Parses an ad response into a list of Ad values plus one impression URL shared by the whole list.
 * fromJson sizes the list from "results", stores "impressionurl", then walks the "contents" array
 * in order and turns each object into one Ad. Ad is an immutable value holder whose toString gives
 * only its title.
 */
package me.dorrera.androidApp.requests.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import me.dorrera.util.JsonUtils;

public final class AdList extends ArrayList<AdList.Ad> {
    public String impressionUrl;

    private AdList(final int capacity) { super(capacity); }

    public static AdList fromJson(final JsonObject o) {
        // The "results" value only sets the starting capacity; the final size still follows the
        // length of the "contents" array, so a larger or smaller count just leaves spare room or
        // makes the list grow.
        final AdList l = new AdList(JsonUtils.getInt(o.get("results"), 10));

        // Gson returns null for an absent member, so a response without "impressionurl" throws a
        // NullPointerException here instead of giving a list with no URL.
        l.impressionUrl = o.get("impressionurl").getAsString();
        // "contents" must exist and be an array, and each element must be a JSON object, or
        // getAsJsonArray and getAsJsonObject throw.
        for (JsonElement e : o.get("contents").getAsJsonArray()) {
            final JsonObject c = e.getAsJsonObject();

            final String title = JsonUtils.getString(c.get("title"));
            final String iconImage = JsonUtils.getString(c.get("iconimage"));
            final String destinationUrl = JsonUtils.getString(c.get("destinationurl"));
            final String appId = JsonUtils.getString(c.get("app_id"));
            final String ctaText = JsonUtils.getString(c.get("ctatext"));
            final String text = JsonUtils.getString(c.get("text"));
            final float rating = JsonUtils.getFloat(c.get("rating"));

            // Elements are added in array order, so index i of the list is entry i of "contents".
            l.add(new Ad(title, iconImage, destinationUrl, appId, ctaText, text, rating));
        }

        return l;
    }

    public static final class Ad {
        public final String title;
        public final String iconImage;
        public final String destinationUrl;
        public final String appId;
        public final String ctaText;
        public final String text;
        public final float rating;

        public Ad(final String title,
                  final String iconImage,
                  final String destinationUrl,
                  final String appId,
                  final String ctaText,
                  final String text,
                  final float rating) {
            this.title = title;
            this.iconImage = iconImage;
            this.destinationUrl = destinationUrl;
            this.appId = appId;
            this.ctaText = ctaText;
            this.text = text;
            this.rating = rating;
        }

        @Override
        public final String toString() {
            return title;
        }
    }
}
