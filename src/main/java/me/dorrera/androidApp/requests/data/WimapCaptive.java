/*
 * Notes whether an SSID was seen behind a captive portal, with a status text that is empty when it
 * is not captive. create normalises the status. compare keys on SSID but ranks an entry with a
 * status apart from one without.
 */
package me.dorrera.androidApp.requests.data;

import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.processing.Cacheable;

public class WimapCaptive implements Cacheable {

    public String ssid;
    public String status;

    protected WimapCaptive() {
    }

    /**
     * A null ssid returns null. Captive with a null status becomes "detected", and non-captive
     * always stores "", discarding any status passed in.
     */
    public static WimapCaptive create(String ssid, boolean isCaptive, String status) {
        if (ssid == null) return null;
        WimapCaptive n = new WimapCaptive();
        n.ssid = ssid;
        if (isCaptive) {
            n.status = status != null ? status : "detected";
        } else {
            n.status = "";
        }
        return n;
    }

    @Override
    public final ComparisonResult compare(Object o) {
        WimapCaptive other = (WimapCaptive) o;
        ComparisonResult result = this.ssid.equals(other.ssid) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
        // For equal SSIDs: this empty and other non-empty gives BIGGER, the reverse gives SMALLER,
        // and both empty or both non-empty stay EQUAL. Example: ("net","") against
        // ("net","detected") gives BIGGER.
        if (result == ComparisonResult.EQUAL) {
            boolean thisNull = TextUtils.isEmpty(this.status);
            boolean thatNull = TextUtils.isEmpty(other.status);
            if (thisNull && !thatNull) {
                result = ComparisonResult.BIGGER;
            } else if (!thisNull && thatNull) {
                result = ComparisonResult.SMALLER;
            }
        }
        return result;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        ssid = input.readString();
        status = input.readString();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(ssid);
        output.writeString(status);
    }
}
