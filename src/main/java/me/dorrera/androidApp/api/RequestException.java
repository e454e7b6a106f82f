/*
 * Checked exception that carries a failed request's ApiResult in its response field.
 */
package me.dorrera.androidApp.api;

public final class RequestException extends Exception {
	public final ApiResult response;
	RequestException(ApiResult response) {
		super();
		this.response = response;
	}
}
