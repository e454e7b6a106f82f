package me.dorrera.androidApp;

final class SetLoadingTask implements Runnable {
    private final PickerCityActivity activity;

    SetLoadingTask(PickerCityActivity activity) {
        this.activity = activity;
    }

    /**
     * Switches the picker into its loading state whenever this task is run.
     */
    public final void run() {
        this.activity.setLoading(true);
    }
}
