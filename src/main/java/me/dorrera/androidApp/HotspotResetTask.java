/*
 * Releases the remove prompt's Wi-Fi row press: it scales handImage back to 1 over 195 ms and
 * clears wifiRowRipple's state.
 */
package me.dorrera.androidApp;

final class HotspotResetTask implements Runnable {
    private final ConnectRemovePromptDialog parent;

    HotspotResetTask(ConnectRemovePromptDialog parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        final boolean startPressed = true;
        float handScaleX = startPressed ? 1 : 0.96f;
        float handScaleY = startPressed ? 1 : 0.92f;
        parent.handImage.animate().setDuration(195)
                .scaleX(handScaleX).scaleY(handScaleY);

        parent.wifiRowRipple.setState(new int[]{});
    }
}
