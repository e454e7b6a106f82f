package wa;

import com.google.android.gms.wearable.Node;

/**
 * Told when the phone connects to or disconnects from the watch.
 */
public interface PeerListener {
    void onPeerConnected(Node node);

    void onPeerDisconnected(Node node);
}
