package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for play-services-maps' GoogleMap, which talks to the map renderer of Play services
 * (not present here). Called members only. It draws nothing and keeps what the code gives it: the
 * camera, the markers and tile overlays added, the map type, padding and listeners. A camera
 * animation reaches its end in one step after its duration (at once when none is given); a new
 * move cancels one still running. The camera-idle listener hears of every move that ends.
 * Projections are Web Mercator with 256 dp tiles, north up.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<MarkerOptions> markerOptions = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private CancelableCallback runningCallback;
    private Runnable runningAnimation;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final Projection getProjection() {
        return new Projection(this, cameraPosition);
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void moveCamera(CameraUpdate update) {
        CameraPosition position = resolve(update);
        stopAnimation();
        cameraPosition = position;
        handler.post(this::cameraIdle);
    }

    public final void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition position = resolve(update);
        stopAnimation();
        runningCallback = callback;
        runningAnimation = () -> {
            runningAnimation = null;
            runningCallback = null;
            cameraPosition = position;
            if (callback != null) {
                callback.onFinish();
            }
            cameraIdle();
        };
        handler.postDelayed(runningAnimation, durationMs);
    }

    public final void stopAnimation() {
        if (runningAnimation != null) {
            handler.removeCallbacks(runningAnimation);
            runningAnimation = null;
            CancelableCallback callback = runningCallback;
            runningCallback = null;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        markerOptions.add(options);
        return marker;
    }

    /**
     * The markers on the map, in the order they were added (the served map draws them; tests read
     * them here).
     */
    public final List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, tileOverlays);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Removes every marker and tile overlay. */
    public final void clear() {
        markers.clear();
        markerOptions.clear();
        tileOverlays.clear();
    }

    public final int getMapType() {
        return mapType;
    }

    public final void setMapType(int type) {
        mapType = type;
    }

    public final void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return true;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    private void cameraIdle() {
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /**
     * A tap on the map view: the last-added marker whose 48 dp touch square (placed by its anchor)
     * holds the point gets the marker-click listener; when there is none, or the listener returns
     * false, the map-click listener gets the point.
     */
    final void tap(Point point) {
        Projection projection = getProjection();
        float size = 48 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            MarkerOptions options = markerOptions.get(i);
            Point anchor = projection.toScreenLocation(markers.get(i).getPosition());
            float left = anchor.x - options.getAnchorU() * size;
            float top = anchor.y - options.getAnchorV() * size;
            if (point.x >= left && point.x <= left + size && point.y >= top && point.y <= top + size) {
                if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(markers.get(i))) {
                    return;
                }
                break;
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    /** Where a camera update takes the camera from the present position. */
    private CameraPosition resolve(CameraUpdate update) {
        CameraPosition from = cameraPosition;
        if (update.position != null) {
            return clampZoom(update.position);
        }
        if (update.bounds == null) {
            float zoom = Float.isNaN(update.zoom) ? from.zoom : update.zoom;
            return clampZoom(new CameraPosition(update.target, zoom, from.tilt, from.bearing));
        }
        int width = update.width;
        int height = update.height;
        if (width == 0 && height == 0) {
            width = view.getWidth() - paddingLeft - paddingRight;
            height = view.getHeight() - paddingTop - paddingBottom;
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
            }
        }
        // The largest zoom at which the bounds fit in the size less the padding on each side,
        // centred on the bounds' middle in Mercator units.
        LatLngBounds bounds = update.bounds;
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1;
        }
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double tile = Projection.TILE_DP * view.getResources().getDisplayMetrics().density;
        double zoomX = Math.log((width - 2 * update.padding) / ((east - west) * tile)) / Math.log(2);
        double zoomY = Math.log((height - 2 * update.padding) / ((south - north) * tile)) / Math.log(2);
        LatLng center = Projection.toLatLng((west + east) / 2 % 1, (north + south) / 2);
        return clampZoom(new CameraPosition(center, (float) Math.min(zoomX, zoomY), 0, 0));
    }

    private static CameraPosition clampZoom(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }
}
