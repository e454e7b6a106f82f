/*
 * Runnable that blanks the SpeedTestService web view by loading about:blank, dropping whatever
 * page it showed.
 */
package me.dorrera.androidApp.wear;

final class ClearWebViewTask implements Runnable {
    private final SpeedTestService service;

    ClearWebViewTask(SpeedTestService service) {
        this.service = service;
    }
    
    @Override
    public final void run() {
        service.webView.loadUrl("about:blank");
    }
}
