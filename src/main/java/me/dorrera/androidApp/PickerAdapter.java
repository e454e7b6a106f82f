package me.dorrera.androidApp;

import me.dorrera.androidApp.network.status.NetworkItem;

/**
 * The network picker's list: its rows (NetworkPickerHolder) hand the picked network to the
 * PickerListener.
 */
public final class PickerAdapter {
    private PickerAdapter() {
    }

    public interface PickerListener {
        void onNetworkSelected(NetworkItem network);
    }
}
