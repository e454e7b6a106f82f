package com.mapbox.mapboxsdk.net;

/**
 * Stands in for Mapbox's connectivity listener, whose peer lives in the map renderer's native
 * library (not loadable here). Mapbox.getInstance makes one; connectivity changes reach no renderer.
 */
class NativeConnectivityListener implements ConnectivityListener {

    NativeConnectivityListener(long nativePtr) {
    }

    NativeConnectivityListener() {
    }

    @Override
    public void onNetworkStateChanged(boolean connected) {
    }
}
