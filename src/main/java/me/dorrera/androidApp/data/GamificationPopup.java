/*
 * Builds popup records from an Android Bundle and stores them through Kryo as Cacheable entries.
 * fromBundle copies the text fields directly, turns color strings into packed ARGB ints and maps a
 * background image keyword to a one-letter code. Anything it cannot interpret is logged and left
 * as 0. Cached entries count as equal when their objectiveId matches, and read must consume fields
 * in exactly the order write produces them.
 */
package me.dorrera.androidApp.data;

import android.graphics.Color;
import android.os.Bundle;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Locale;

import logging.Logger;
import me.dorrera.processing.Cacheable;

public class GamificationPopup implements Cacheable {

    /**
     * Set only by fromBundle or read; it has no accessor here and shows up only in toString and
     * the serialized form.
     */
    private long popupId;

    public String objectiveId;
    public String title;
    public String description;
    public int backgroundColor;
    public int foregroundColor;
    /**
     * Holds 's', 'r' or 'p' as chosen in fromBundle, or 0 for a missing or unrecognised image.
     */
    public char backgroundImage;

    protected GamificationPopup() {}

    public static GamificationPopup fromBundle(long id, Bundle bundle) {
        GamificationPopup result = new GamificationPopup();
        result.popupId = id;
        result.title = bundle.getString("title");
        result.description = bundle.getString("description");
        result.objectiveId = bundle.getString("objective_id");
        String colorString;
        // A missing or unparseable background color leaves 0 here; foregroundColor ends up with
        // the same 0 from its field default.
        result.backgroundColor = 0;
        colorString = bundle.getString("background_color");
        if (colorString != null) {
            try {
                // Color.parseColor turns "#RRGGBB" or "#AARRGGBB" into a packed int, e.g.
                // "#FF0000" becomes 0xFFFF0000. Bad input throws IllegalArgumentException, which
                // is logged instead of failing the whole popup.
                result.backgroundColor = Color.parseColor(colorString);
            } catch (IllegalArgumentException ex) {
                Logger.e(ex, "unknown background color %s", colorString);
            }
        }
        colorString = bundle.getString("foreground_color");
        if (colorString != null) {
            try {
                result.foregroundColor = Color.parseColor(colorString);
            } catch (IllegalArgumentException ex) {
                Logger.e(ex, "unknown foreground color %s", colorString);
            }
        }
        result.backgroundImage = 0;
        String imageString = bundle.getString("background_image");
        if (imageString != null) {
            // Keywords match case-sensitively, so "Stars" falls to the default branch and the
            // image stays 0.
            switch (imageString) {
                case "stars":
                    result.backgroundImage = 's';
                    break;
                case "lights":
                    result.backgroundImage = 'r';
                    break;
                case "points":
                    result.backgroundImage = 'p';
                    break;
                default:
                    Logger.e("unknown background image %s", imageString);
                    break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // %08X prints each color as eight hex digits, e.g. 0xFFFF0000 as FFFF0000; Locale.US keeps
        // number formatting independent of the device locale.
        return String.format(Locale.US,
                "title=%s, description=%s, id=%d, bcolor=%08X, fcolor=%08X, image=%c",
                title, description, popupId, backgroundColor, foregroundColor, backgroundImage);
    }

    @Override
    public final ComparisonResult compare(Object other) {
        GamificationPopup otherObj = (GamificationPopup) other;
        // Equality rests on objectiveId alone, so two popups for the same objective are the same
        // entry whatever their text or colors.
        return objectiveId.equals(otherObj.objectiveId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Field order must mirror write exactly; adding or reordering a field on one side only
        // misreads every field after it.
        popupId = input.readLong();
        title = input.readString();
        description = input.readString();
        objectiveId = input.readString();
        backgroundColor = input.readInt();
        foregroundColor = input.readInt();
        backgroundImage = input.readChar();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeLong(popupId);
        output.writeString(title);
        output.writeString(description);
        output.writeString(objectiveId);
        output.writeInt(backgroundColor);
        output.writeInt(foregroundColor);
        output.writeChar(backgroundImage);
    }

}
