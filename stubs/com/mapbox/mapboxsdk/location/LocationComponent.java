package com.mapbox.mapboxsdk.location;

/**
 * Stands in for Mapbox's LocationComponent (mapbox-android-sdk 9.2.1), which draws the user's
 * location through the native-backed map and its style layers (not loadable here). Called members
 * only: it keeps its activation options, modes and whether it is enabled.
 */
public final class LocationComponent {

    private LocationComponentActivationOptions activationOptions;
    private int cameraMode;
    private int renderMode;
    private boolean enabled;

    public LocationComponent() {
    }

    public void activateLocationComponent(LocationComponentActivationOptions options) {
        activationOptions = options;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setLocationComponentEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
