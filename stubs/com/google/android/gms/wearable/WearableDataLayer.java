package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the Wearable stand-in: one in-process data layer shared by both ends (phone and watch).
 * Items put are kept by path and each change goes to the data listeners added; messages sent go
 * to the message listeners added. Every change and message is also kept until taken with
 * takeDataEvents() / takeMessages(), so whoever plays the other device can hand them to its
 * WearableListenerService (onDataChanged / onMessageReceived). One peer node is always connected.
 */
public final class WearableDataLayer {
    private WearableDataLayer() {
    }

    private static final Map<String, DataItem> items = new HashMap<>();
    private static final Map<String, byte[]> assets = new HashMap<>();
    private static final List<DataEvent> dataEvents = new ArrayList<>();
    private static final List<MessageEvent> messages = new ArrayList<>();
    private static final List<DataApi.DataListener> dataListeners = new ArrayList<>();
    private static final List<MessageApi.MessageListener> messageListeners = new ArrayList<>();
    private static int lastId;

    static final Api.ClientKey<LocalClient> CLIENT_KEY = new Api.ClientKey<>();
    static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Wearable.API", new LocalClientBuilder(), CLIENT_KEY);

    private static final Node PEER = new Node() {
        @Override
        public String getId() {
            return "peer";
        }

        @Override
        public String getDisplayName() {
            return "peer";
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    };

    /** The data changes since the last call, oldest first. */
    public static synchronized List<DataEvent> takeDataEvents() {
        final List<DataEvent> taken = new ArrayList<>(dataEvents);
        dataEvents.clear();
        return taken;
    }

    /** The messages sent since the last call, oldest first. */
    public static synchronized List<MessageEvent> takeMessages() {
        final List<MessageEvent> taken = new ArrayList<>(messages);
        messages.clear();
        return taken;
    }

    private static void changed(DataEvent event) {
        final List<DataApi.DataListener> listeners;
        synchronized (WearableDataLayer.class) {
            dataEvents.add(event);
            listeners = new ArrayList<>(dataListeners);
        }
        for (DataApi.DataListener listener : listeners) {
            listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
        }
    }

    static final class LocalDataItem implements DataItem {
        private final Uri uri;
        private byte[] data;
        private final Map<String, DataItemAsset> itemAssets;

        LocalDataItem(Uri uri, byte[] data, Map<String, DataItemAsset> itemAssets) {
            this.uri = uri;
            this.data = data;
            this.itemAssets = itemAssets;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public byte[] getData() {
            return data;
        }

        @Override
        public DataItem setData(byte[] data) {
            this.data = data;
            return this;
        }

        @Override
        public Map<String, DataItemAsset> getAssets() {
            return itemAssets;
        }

        @Override
        public DataItem freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    private static final class LocalDataEvent implements DataEvent {
        private final int type;
        private final DataItem item;

        LocalDataEvent(int type, DataItem item) {
            this.type = type;
            this.item = item;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public DataEvent freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    private static final class LocalAsset implements DataItemAsset {
        private final String id;
        private final String key;

        LocalAsset(String id, String key) {
            this.id = id;
            this.key = key;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDataItemKey() {
            return key;
        }

        @Override
        public DataItemAsset freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    private static final class ItemResult implements DataApi.DataItemResult {
        private final DataItem item;

        ItemResult(DataItem item) {
            this.item = item;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    private static final class DeleteResult implements DataApi.DeleteDataItemsResult {
        private final int deleted;

        DeleteResult(int deleted) {
            this.deleted = deleted;
        }

        @Override
        public int getNumDeleted() {
            return deleted;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    private static final class FdResult implements DataApi.GetFdForAssetResult {
        private final byte[] bytes;

        FdResult(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public ParcelFileDescriptor getFd() {
            return null;
        }

        @Override
        public InputStream getInputStream() {
            return bytes == null ? null : new ByteArrayInputStream(bytes);
        }

        @Override
        public Status getStatus() {
            return bytes == null ? Status.RESULT_INTERNAL_ERROR : Status.RESULT_SUCCESS;
        }

        @Override
        public void release() {
        }
    }

    static final class LocalDataApi implements DataApi {
        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final Map<String, DataItemAsset> itemAssets = new HashMap<>();
            synchronized (WearableDataLayer.class) {
                for (Map.Entry<String, Asset> entry : request.getAssets().entrySet()) {
                    final String id = "asset" + (++lastId);
                    assets.put(id, entry.getValue().zza());
                    itemAssets.put(entry.getKey(), new LocalAsset(id, entry.getKey()));
                }
            }
            final DataItem item = new LocalDataItem(request.getUri(), request.getData(), itemAssets);
            synchronized (WearableDataLayer.class) {
                items.put(request.getUri().getPath(), item);
            }
            changed(new LocalDataEvent(DataEvent.TYPE_CHANGED, item));
            return PendingResults.immediatePendingResult((DataItemResult) new ItemResult(item));
        }

        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri) {
            return deleteDataItems(client, uri, FILTER_LITERAL);
        }

        @Override
        public PendingResult<DeleteDataItemsResult> deleteDataItems(GoogleApiClient client, Uri uri, int filterType) {
            final DataItem item;
            synchronized (WearableDataLayer.class) {
                item = items.remove(uri.getPath());
            }
            if (item != null) {
                changed(new LocalDataEvent(DataEvent.TYPE_DELETED, item));
            }
            return PendingResults.immediatePendingResult((DeleteDataItemsResult) new DeleteResult(item == null ? 0 : 1));
        }

        @Override
        public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
            final byte[] bytes;
            synchronized (WearableDataLayer.class) {
                bytes = asset.getDigest() != null ? assets.get(asset.getDigest()) : asset.zza();
            }
            return PendingResults.immediatePendingResult((GetFdForAssetResult) new FdResult(bytes));
        }

        @Override
        public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, DataItemAsset asset) {
            return getFdForAsset(client, Asset.createFromRef(asset.getId()));
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
            synchronized (WearableDataLayer.class) {
                dataListeners.add(listener);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener, Uri uri, int filterType) {
            return addListener(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
            synchronized (WearableDataLayer.class) {
                dataListeners.remove(listener);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public PendingResult<DataItemBuffer> getDataItems(GoogleApiClient client, Uri uri, int filterType) {
            throw new UnsupportedOperationException("not called by the app");
        }
    }

    static final class LocalMessageApi implements MessageApi {
        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId, final String path, final byte[] data) {
            final int requestId;
            final List<MessageListener> listeners;
            final MessageEvent event;
            synchronized (WearableDataLayer.class) {
                requestId = ++lastId;
                event = new MessageEvent() {
                    @Override
                    public int getRequestId() {
                        return requestId;
                    }

                    @Override
                    public String getPath() {
                        return path;
                    }

                    @Override
                    public byte[] getData() {
                        return data;
                    }

                    @Override
                    public String getSourceNodeId() {
                        return PEER.getId();
                    }
                };
                messages.add(event);
                listeners = new ArrayList<>(messageListeners);
            }
            for (MessageListener listener : listeners) {
                listener.onMessageReceived(event);
            }
            return PendingResults.immediatePendingResult((SendMessageResult) new SendMessageResult() {
                @Override
                public int getRequestId() {
                    return requestId;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
            synchronized (WearableDataLayer.class) {
                messageListeners.add(listener);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener, Uri uri, int filterType) {
            return addListener(client, listener);
        }

        @Override
        public PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
            synchronized (WearableDataLayer.class) {
                messageListeners.remove(listener);
            }
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }

    static final class LocalNodeApi implements NodeApi {
        @Override
        public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
            return PendingResults.immediatePendingResult((GetLocalNodeResult) new GetLocalNodeResult() {
                @Override
                public Node getNode() {
                    return PEER;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }

        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            return PendingResults.immediatePendingResult((GetConnectedNodesResult) new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return Collections.singletonList(PEER);
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    }

    /**
     * The client of API: needs no Play services and connects as soon as it is asked to, reporting
     * on the client's looper as GoogleApiClient requires.
     */
    static final class LocalClient implements Api.Client {
        private final Handler handler;
        private final com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        LocalClient(Looper looper, com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks) {
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected = true;
                    progress.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                    callbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void disconnect(String reason) {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }

    private static final class LocalClientBuilder extends Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions> {
        @Override
        public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                com.google.android.gms.common.api.internal.ConnectionCallbacks callbacks,
                com.google.android.gms.common.api.internal.OnConnectionFailedListener failedListener) {
            return new LocalClient(looper, callbacks);
        }

        @Override
        public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new LocalClient(looper, callbacks);
        }
    }
}
