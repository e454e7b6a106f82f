package wa;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import me.dorrera.androidApp.BindVenueWearActivity;

/**
 * Sends a message to the connected handheld through the screen's connected client, and tells the
 * listener whether it went out. No connected node counts as a failure.
 */
public final class MessageSender {
    private final GoogleApiClient client;

    public MessageSender(BindVenueWearActivity activity) {
        this.client = BindVenueWearActivity.getApiClient(activity);
    }

    public void send(final String path, final byte[] data, final MessageSendListener listener) {
        Wearable.NodeApi.getConnectedNodes(client).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                if (nodes.getNodes().isEmpty()) {
                    listener.onStartMessageSent(false);
                    return;
                }

                Wearable.MessageApi.sendMessage(client, nodes.getNodes().get(0).getId(), path, data)
                        .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>() {
                            @Override
                            public void onResult(MessageApi.SendMessageResult result) {
                                listener.onStartMessageSent(result.getStatus().isSuccess());
                            }
                        });
            }
        });
    }
}
