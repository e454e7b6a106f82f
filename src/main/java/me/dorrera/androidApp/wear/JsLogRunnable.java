/*
 * Runs a script in the speed-test web view that passes one string to AndroidInterface.jsLog:
 * 'wm_error:' with code and message, otherwise 'wm_finished:' with download, upload and latency,
 * otherwise 'wm_data:' with progress type, percent and speed, all joined by '#'.
 */
package me.dorrera.androidApp.wear;

final class JsLogRunnable implements Runnable {
    private final SpeedTestService service;

    JsLogRunnable(SpeedTestService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.webView.loadUrl("javascript:AndroidInterface.jsLog('wm_' + " +
                "(info.error != null ? ('error:' + info.error.code + '#' + info.error.message) : " +
                "(info.result != null ? ('finished:' + info.result.download + '#' + info.result.upload + '#' + info.result.latency) : " +
                "'data:' + info.progress.type + '#' + info.progress.percent + '#' + info.progress.speed)));");
    }
}
