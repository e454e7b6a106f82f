/*
 * Caches the captive-portal status of a network, keyed by its dashed BSSID, with the portal
 * redirect and the time the status was checked. Entries can be built from a WimapNetwork or a
 * NetworkItem. Only save stamps checkedAt and writes to the store, and only for a non-empty name
 * with a usable state. refresh then uses the stored state and the age of checkedAt to keep the
 * state, rebuild it from the item, or resolve it again through the redirect's route handler.
 */
package me.dorrera.androidApp.data;

import android.content.Context;
import android.text.TextUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.network.status.NetworkItem;
import me.dorrera.androidApp.network.status.NetworkStatus2;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.router.RequestRouter;
import me.dorrera.androidApp.router.RouteHandler;
import me.dorrera.connection.util.NetworkUtils;
import me.dorrera.processing.Cacheable;

/**
 * Status of a network captive portal.
 */
public class NetworkStatus implements Cacheable {

    /**
     * An ONLINE entry with a redirect is resolved again once it is more than 25 minutes old.
     */
    private static final long onlineRecheckMs = TimeUnit.MINUTES.toMillis(25);
    /**
     * Both error states wait 36 hours before they are evaluated again.
     */
    private static final long errorConnectRetryMs = TimeUnit.HOURS.toMillis(36);
    private static final long errorNetworkRetryMs = TimeUnit.HOURS.toMillis(36);

    public String networkName;
    public String redirect;
    public NetworkStatus2 state;
    /**
     * Set only by save and read; entries built by fromNetwork or fromItem keep 0, so refresh sees
     * them as far past every window.
     */
    private long checkedAt;

    protected NetworkStatus() {}

    /**
     * Returns CAPTIVE_MANAGED only when the handler matched for the redirect reports a logged-in
     * session. No handler, or one not logged in, gives CAPTIVE_UNMANAGED.
     */
    private NetworkStatus2 resolveState(Context context) {
        RouteHandler handler = RequestRouter.getInstance(context).findHandler(redirect);
        if (handler != null && handler.isLoggedIn()) {
            return NetworkStatus2.CAPTIVE_MANAGED;
        } else {
            return NetworkStatus2.CAPTIVE_UNMANAGED;
        }
    }

    public static NetworkStatus fromNetwork(WimapNetwork network) {
        NetworkStatus result = new NetworkStatus();
        // The BSSID is used as given here, while fromItem and save convert it to dashed form
        // first.
        result.networkName = network.bssid;
        result.redirect = network.captivePortal;
        result.state = NetworkStatus2.fromWimapNetwork(network);
        return result;
    }

    public static NetworkStatus fromItem(NetworkItem item) {
        NetworkStatus result = new NetworkStatus();
        result.networkName = NetworkUtils.toDashedBssid(item.bssid);
        result.redirect = item.hash;
        result.state = NetworkStatus2.fromItem(item);
        return result;
    }

    public static NetworkStatus save(Context context,
                                     NetworkItem item) {
        NetworkStatus result = new NetworkStatus();
        result.networkName = NetworkUtils.toDashedBssid(item.bssid);
        result.redirect = item.hash;
        result.state = item.status;
        result.checkedAt = System.currentTimeMillis();
        if (!TextUtils.isEmpty(result.networkName)) {
            // An unusable state is not stored and returns null, the same result as an empty name.
            if (!NetworkStatus2.isUsable(result.state)) {
                return null;
            }
            CacheManager.getInstance(context)
                    .getStore(NetworkStatus.class)
                    .setReplaceListener((older, newer) -> {
                        if (!TextUtils.isEmpty(((NetworkStatus) older).redirect) && TextUtils.isEmpty(((NetworkStatus) newer).redirect)) {
                            ((NetworkStatus) newer).redirect = ((NetworkStatus) older).redirect;
                        }
                    })
                    .insert(result);
            return result;
        } else {
            return null;
        }
    }

    public static void clear(Context context, NetworkItem item) {
        String networkName = NetworkUtils.toDashedBssid(item.bssid);
        CacheManager.getInstance(context)
                .getStore(NetworkStatus.class)
                .setItemFilter((old) -> ((NetworkStatus) old).networkName.equals(networkName))
                .removeUpTo(Integer.MAX_VALUE);
    }

    @Override
    public final ComparisonResult compare(Object other) {
        NetworkStatus otherObj = (NetworkStatus) other;
        // Identity is the network name alone, so a save for a known network compares EQUAL to its
        // earlier status.
        return networkName.equals(otherObj.networkName) ? ComparisonResult.EQUAL : ComparisonResult.DIFFERENT;
    }

    public final void refresh(Context context, NetworkItem n) {
        long now = System.currentTimeMillis();
        // Example: an ERROR_CONNECT entry checked 37 hours ago is evaluated again, while at 35
        // hours it falls to the no-change branch below.
        if (state == NetworkStatus2.ERROR_CONNECT && now > checkedAt + errorConnectRetryMs) {
            // With no redirect there is no handler to ask, so the state is derived again from the
            // item.
            state = redirect == null ? NetworkStatus2.fromItem(n) : resolveState(context);
        } else if (state == NetworkStatus2.ERROR_NETWORK && now > checkedAt + errorNetworkRetryMs) {
            state = redirect == null ? NetworkStatus2.fromItem(n) : resolveState(context);
        } else if (state == NetworkStatus2.ERROR_CONNECT || state == NetworkStatus2.ERROR_NETWORK) {
            // error status still within its retry window
        } else if (redirect == null) {
            // no redirect to recheck
        } else if (state == NetworkStatus2.ONLINE && now <= checkedAt + onlineRecheckMs) {
            // online status still fresh
        } else {
            // Reached for ONLINE entries older than 25 minutes, and for any other non-error state
            // with a redirect whatever its age. refresh changes only state; checkedAt keeps its
            // saved value.
            state = resolveState(context);
        }
    }

    @Override
    public void read(Kryo kryo, Input input) {
        networkName = input.readString();
        redirect = input.readString();
        // state is written with writeObjectOrNull, so a null state round-trips as null.
        state = kryo.readObjectOrNull(input, NetworkStatus2.class);
        checkedAt = input.readLong();
    }

    @Override
    public void write(Kryo kryo, Output output) {
        output.writeString(networkName);
        output.writeString(redirect);
        kryo.writeObjectOrNull(output, state, NetworkStatus2.class);
        output.writeLong(checkedAt);
    }

    @Override
    public String toString() {
        return networkName + ' ' + state + " redirect=" + redirect;
    }

}
