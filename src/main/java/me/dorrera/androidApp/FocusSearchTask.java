package me.dorrera.androidApp;

final class FocusSearchTask implements Runnable {
    private final PickerCityActivity$1 activity;

    FocusSearchTask(PickerCityActivity$1 activity) {
        this.activity = activity;
    }

    /**
     * Gives the picker's search field focus when this posted task runs.
     */
    public final void run() {
        this.activity.picker.searchField.requestFocus();
    }
}
