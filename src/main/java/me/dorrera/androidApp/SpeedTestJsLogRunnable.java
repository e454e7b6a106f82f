/*
 * Asks the loaded page to report its state back through AndroidInterface.jsLog as one string
 * prefixed "wm_".
 */
package me.dorrera.androidApp;

final class SpeedTestJsLogRunnable implements Runnable {
	private final SpeedTestActivity.SpeedTestCallback host;

	SpeedTestJsLogRunnable(SpeedTestActivity.SpeedTestCallback host) {
		this.host = host;
	}

	@Override
	public final void run() {
		// The error wins over the result, and the result over progress; the fields of each are
		// joined with "#".
		this.host.outer.webView.loadUrl("javascript:AndroidInterface.jsLog('wm_' + (info.error != null ? ('error:' + info.error.code + '#' + info.error.message) : (info.result != null ? ('finished:' + info.result.download + '#' + info.result.upload + '#' + info.result.latency) : 'data:' + info.progress.type + '#' + info.progress.percent + '#' + info.progress.speed)));");
	}
}
