/*
 * Records a wireless network report (BSSID, SSID, capabilities, encryption, password, comment,
 * signal) kept in the cache store for this class. save builds a record and inserts it. find walks
 * the store with a MatchListener filter that copies the matching record's index, signal and
 * comment into a FindResult. Cache identity is the BSSID alone.
 */
package me.dorrera.androidApp.requests.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.processing.Cacheable;

public class ReportPwd implements Cacheable {

    public String bssid;
    public String ssid;
    public String capabilities;
    public String encryption;
    public String password;
    public String comment;
    public int signal;

    protected ReportPwd() {
    }

    /**
     * count receives the record's signal and name its comment; index is the position passed to the
     * filter. All stay at their defaults (0, 0, null) when nothing matches.
     */
    public static final class FindResult {
        public int index;
        public int count;
        public String name;
    }

    /**
     * Once a match is seen, found stays true, so accept returns true for that entry and for every
     * entry visited after it.
     */
    private static final class MatchListener implements IndexedFilter {
        private final String key;
        private boolean found;

        FindResult result;

        public MatchListener(String key) {
            this.result = new FindResult();
            this.key = key;
        }

        @Override
        public final boolean accept(int index, Cacheable data) {
            ReportPwd rp = (ReportPwd)data;

            // If several entries share the key, each later match overwrites the result, so the
            // last one visited wins.
            if (rp.bssid.equals(key)) {
                found = true;
                result.count = rp.signal;
                result.name = rp.comment;
                result.index = index;
            }

            return found;
        }
    }

    /**
     * Installs the listener as the store's index filter and then calls removeLast. The result
     * reflects whichever entries the filter saw during that call, and a FindResult is returned
     * even when nothing matched.
     */
    public static FindResult find(Context app, String bssid) {
        MatchListener listener = new MatchListener(bssid);

        CacheManager.getInstance(app)
                .getStore(ReportPwd.class)
                .setIndexFilter(listener).removeLast();

        return listener.result;
    }

    /**
     * No field is checked; the record is inserted as given and also returned to the caller.
     */
    public static ReportPwd save(Context app, String pwd, String bssid, String ssid, String capabilities, String encryption, String comment, int signal) {

        ReportPwd data = new ReportPwd();
        data.password = pwd;
        data.bssid = bssid;
        data.ssid = ssid;
        data.capabilities = capabilities;
        data.encryption = encryption;
        data.comment = comment;
        data.signal = signal;

        CacheManager cache = CacheManager.getInstance(app);

        cache.getStore(ReportPwd.class).insert(data);

        return data;
    }

    @Override
    public final ComparisonResult compare(Object o) {
        ReportPwd other = (ReportPwd) o;
        ComparisonResult result = bssid.equals(other.bssid) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
        return result;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // The field order, with comment before encryption, must match write exactly.
        bssid = input.readString();
        ssid = input.readString();
        capabilities = input.readString();
        comment = input.readString();
        encryption = input.readString();
        password = input.readString();
        // Fixed four-byte int, paired with writeInt(signal); mixing it with the variable-length
        // form would misalign any data that follows.
        signal = input.readInt();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(bssid);
        output.writeString(ssid);
        output.writeString(capabilities);
        output.writeString(comment);
        output.writeString(encryption);
        output.writeString(password);
        output.writeInt(signal);
    }

}
