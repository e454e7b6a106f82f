/*
 * Moves input focus to the picker activity's search field when run.
 */
package me.dorrera.androidApp;

final class FocusSearchTask implements Runnable {
    private final PickerCityActivity activity;

    FocusSearchTask(PickerCityActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        this.activity.searchField.requestFocus();
    }
}
