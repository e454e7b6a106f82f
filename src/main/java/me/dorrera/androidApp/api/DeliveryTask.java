/*
 * Runnable posted to the main thread that hands one finished result to its task's listener.
 */
package me.dorrera.androidApp.api;

final class DeliveryTask implements Runnable {

	private final RequestManager.RequestTask task;
	private final ApiResult response;
	DeliveryTask(RequestManager.RequestTask task, ApiResult response) {
		this.task = task;
		this.response = response;
	}

	@Override public final void run() {
		task.listener.onResult(response);
	}
}
