package wa;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * Sends one message to every connected node (the handheld). Blocks while connecting, so it is
 * called from a worker thread such as an IntentService.
 */
public final class MessageTransmitter {
    private final Context context;

    public MessageTransmitter(Context context) {
        this.context = context;
    }

    public void send(String path, byte[] data, ResultCallback<MessageApi.SendMessageResult> callback) {
        final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        final ConnectionResult result = client.blockingConnect(10, TimeUnit.SECONDS);

        if (!result.isSuccess()) {
            Logger.e("message %s not sent, connection failed %s", path, result);
            return;
        }

        final NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(client).await();
        for (Node node : nodes.getNodes()) {
            final MessageApi.SendMessageResult sent = Wearable.MessageApi.sendMessage(client, node.getId(), path, data).await();

            if (callback != null) {
                callback.onResult(sent);
            }
        }

        client.disconnect();
    }
}
