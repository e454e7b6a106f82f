/*
 * Describes a ride product offered by an external service: id, display name, image, description
 * and seating capacity. It is parsed from JSON and cached via Kryo. Identity is productId alone,
 * and toString shows only the display name, for use in lists.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.gson.JsonObject;

import me.dorrera.processing.Cacheable;

public class UberProduct implements Cacheable {

    public String productId;
    public String displayName;
    public String image;
    private String description;
    private int capacity;

    public static UberProduct fromJson(JsonObject obj) {
        UberProduct product = new UberProduct();
        // product_id, display_name and capacity use direct accessors and throw
        // NullPointerException if missing. Description and image go through JsonUtils.getString
        // instead.
        product.productId = obj.get("product_id").getAsString();
        product.displayName = obj.get("display_name").getAsString();
        product.description = me.dorrera.util.JsonUtils.getString(obj.get("description"));
        product.image = me.dorrera.util.JsonUtils.getString(obj.get("image"));
        product.capacity = obj.get("capacity").getAsInt();
        return product;
    }

    @Override
    public final ComparisonResult compare(Object what) {
        UberProduct other = (UberProduct) what;
        return this.productId.equals(other.productId) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        productId = input.readString();
        displayName = input.readString();
        description = input.readString();
        image = input.readString();
        // Capacity uses fixed-width int encoding on both sides; read order must match write.
        capacity = input.readInt();
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append(displayName);
        return buf.toString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(productId);
        output.writeString(displayName);
        output.writeString(description);
        output.writeString(image);
        output.writeInt(capacity);
    }
}
