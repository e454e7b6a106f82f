package me.dorrera.androidApp;

final class SetLoadingTask implements Runnable {
    private final PickerCityActivity activity;

    SetLoadingTask(PickerCityActivity activity) {
        this.activity = activity;
    }

    /**
     * Confirms the picked city whenever this task is run.
     */
    public final void run() {
        this.activity.finishPicking(true);
    }
}
