/*
 * Stores push registrations that pair a user id with a device token in the cache store, and checks
 * the store for an existing pairing through an IndexedFilter. send inserts a new entry.
 * isRegistered installs a PushMatcher on the store and reads its found flag afterwards. Entries
 * compare EQUAL when both user id and token match, and two null tokens count as a match.
 */
package me.dorrera.androidApp.requests.data;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.IndexedFilter;
import me.dorrera.processing.Cacheable;

public class GamificationPush implements Cacheable {
    String userId;
    String deviceToken;

    protected GamificationPush() {}

    public static void send(Context context, String userId, String deviceToken) {
        final GamificationPush push = new GamificationPush();
        push.userId = userId;
        push.deviceToken = deviceToken;
        // Each call inserts a fresh entry; any handling of duplicates is left to the store and
        // compare.
        CacheManager.getInstance(context).getStore(GamificationPush.class).insert(push);
    }

    /**
     * A null userId returns false without querying the cache. The answer is read from the matcher
     * after the read returns.
     */
    public static boolean isRegistered(Context context, String userId, String deviceToken) {
        if (userId == null) return false;
        final PushMatcher matcher = new PushMatcher(userId, deviceToken);
        // The matcher must be installed as the index filter before removeLast runs, because found
        // is set only from inside accept.
        CacheManager.getInstance(context).getStore(GamificationPush.class).setIndexFilter(matcher).removeLast();
        return matcher.found;
    }

    @Override
    public final ComparisonResult compare(Object value) {
        final GamificationPush push = (GamificationPush) value;
        // The token check is null-aware: null matches only null, and otherwise String.equals
        // decides.
        return userId.equals(push.userId) && (
                (deviceToken == null && push.deviceToken == null) ||
                (deviceToken != null && deviceToken.equals(push.deviceToken))
        ) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    @Override
    public void read(Kryo kryo, Input input) {
        userId = input.readString();
        deviceToken = input.readString();
    }

    @Override
    public String toString() {
        return userId;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(userId);
        output.writeString(deviceToken);
    }

    /**
     * Filter that records whether any entry it is shown matches the user id and a non-null token.
     */
    private static final class PushMatcher implements IndexedFilter {
        private final String userId;
        private final String deviceToken;
        boolean found;

        public PushMatcher(String userId, String deviceToken) {
            this.userId = userId;
            this.deviceToken = deviceToken;
        }

        @Override
        public final boolean accept(int index, Cacheable cacheable) {
            final GamificationPush push = (GamificationPush) cacheable;
            // A null deviceToken never matches here, so isRegistered returns false for it even
            // when an entry with a null token is stored.
            if (push.userId.equals(userId) &&
                    (deviceToken != null && deviceToken.equals(push.deviceToken)))
                found = true;
            // found is never reset, so after the first match accept returns true for every later
            // entry it is given.
            return found;
        }
    }
}
