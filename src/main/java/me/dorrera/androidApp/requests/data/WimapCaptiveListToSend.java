/*
 * Holds a pending upload payload together with a sent flag; identity is the payload text alone,
 * and the flag is persisted alongside it.
 */
package me.dorrera.androidApp.requests.data;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

public class WimapCaptiveListToSend implements Cacheable {
    public String url;
    public boolean sent;

    /**
     * The argument is stored in url unchanged, and sent starts false.
     */
    public static WimapCaptiveListToSend create(String json) {
        WimapCaptiveListToSend n = new WimapCaptiveListToSend();
        n.url = json;
        return n;
    }

    @Override
    public final ComparisonResult compare(Object o) {
        WimapCaptiveListToSend other = (WimapCaptiveListToSend) o;
        // equals is called on the other entry's url, so a null url there would throw
        // NullPointerException.
        ComparisonResult result = other.url.equals(url) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
        return result;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        url = input.readString();
        sent = input.readBoolean();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(url);
        output.writeBoolean(sent);
    }
}
