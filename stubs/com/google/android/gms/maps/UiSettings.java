package com.google.android.gms.maps;

/**
 * Stand-in for play-services-maps' UiSettings, which sets the controls of Play services' renderer.
 * Called members only; the settings are kept (there are no controls to draw).
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean indoorLevelPickerEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPickerEnabled = enabled;
    }
}
