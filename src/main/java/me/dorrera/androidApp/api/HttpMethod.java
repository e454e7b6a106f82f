/*
 * HTTP verbs a Request builder carries into performRequest.
 */
package me.dorrera.androidApp.api;

public enum HttpMethod {
	GET, POST, PUT, DELETE, PATCH
}
