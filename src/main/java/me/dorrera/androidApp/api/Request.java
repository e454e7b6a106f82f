/*
 * Base for API calls: a subclass picks a verb with get(), post(), patch() or delete2(), fills the
 * returned Builder and calls execute(url), which builds an OkHttp request, sends it with retries
 * and wraps the reply in an ApiResponse. Calls made with an API key go through sendAuthenticated,
 * which signs each request with a SHA-256 token derived from a per-key nonce that is kept in a
 * static map and refreshed from response headers. submit hands the request to RequestManager,
 * whose worker calls the subclass's parseResponse. The Builder writes into its enclosing Request,
 * so one Request drives one builder at a time.
 */
package me.dorrera.androidApp.api;

import android.os.Bundle;
import android.util.Base64;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.util.AppInfo;
import me.dorrera.crypt.sha256;
import rx.Observable;
import timber.log.Timber;

/**
 * this is the base class for all requests
 */
public abstract class Request {

	/**
	 * Shared client for calls without an API key; its response cache is switched off in the static
	 * block, and each request works on a clone of it.
	 */
	private static final OkHttpClient plainClient = new OkHttpClient();
	/**
	 * Signed tokens keyed by request URL without the query string, filled by signRequest and
	 * shared by all requests.
	 */
	static protected HashMap<String, String> tokenCache = new HashMap<String, String>();
	static {
		plainClient.setCache(null);
	}
	/**
	 * Shared client for API-key calls; it is also the lock that serializes the nonce exchange in
	 * sendAuthenticated.
	 */
	private static final OkHttpClient authClient = new OkHttpClient();
	static {
		authClient.setCache(null);
	}
	/**
	 * Latest nonce per API key, read and written only inside the authClient lock.
	 */
	private static Map<String, String> tokens = new HashMap<>(2);
	/**
	 * Set to plainClient by newBuilder and to authClient by setApiKey, then cloned in
	 * performRequest.
	 */
	private OkHttpClient httpClient;
	private Builder builder;
	public abstract ApiResult parseResponse();

	/**
	 * Stamped by RequestManager.wrapRequest; TimestampFilter compares it with now minus maxAge to
	 * tell fresh cache rows from stale ones.
	 */
	public long timestamp;

	public final class Builder {

		String charset = "UTF-8";
		String apiKey;
		public Bundle headers;
		/**
		 * Total number of attempts, not extra retries; performRequest raises values of zero or
		 * below to one.
		 */
		public int retries = 1;
		public String contentType;
		public boolean ignoreErrors;
		HttpMethod method;
		public String body;
		int connectTimeout = 12000, readTimeout = 11000;
		protected Builder() {}

		public final Builder useDefaults() {
			return setTimeouts(30000, 30000);
		}
		/**
		 * The first argument is the connect timeout and the second the read timeout, both in
		 * milliseconds.
		 */
		public final Builder setTimeouts(int config, int readwrite) {
			this.connectTimeout = config;
			this.readTimeout = readwrite;
			return this;
		}
		public final Builder body(String body) {
			this.body = body;
			return this;
		}
		public final Builder contentType(String contentType) {
			this.contentType = contentType;
			return this;
		}
		public final Builder setRetries(int retries) {
			this.retries = retries;
			return this;
		}
		/**
		 * Fills body, not the headers field.
		 */
		public final Builder setParams(Bundle params) {
			this.body = buildQuery(params);
			return this;
		}

		/**
		 * Must come after get(), post() or another verb call, because newBuilder sets the client
		 * back to plainClient.
		 */
		public final Builder setApiKey(String apiKey) {
			Request.this.httpClient = Request.authClient;
			this.apiKey = apiKey;
			return this;
		}

		/**
		 * Executes this request.
		 * @param url The url to work with
		 * @return a response object
		 * @throws IOException
		 */
		public final ApiResponse execute(String url) throws IOException {
			return performRequest(url);
		}
	}

	/**
	 * Keys and values are URL-encoded, except for a POST whose content type, set before the
	 * params, is other than the default form type: its keys and values are appended raw. Example:
	 * q="a b" gives "q=a+b". A null value gives "q=". A null bundle returns null.
	 */
	final private String buildQuery(Bundle params) {
		if(params == null) return null;
		StringBuilder builder = new StringBuilder();
		String encoding = this.builder.charset;
		boolean raw = this.builder.method == HttpMethod.POST && this.builder.contentType != null && !this.builder.contentType.startsWith("application/x-www-form-urlencoded");
		try {
			Iterator<String> it = params.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				if(raw) builder.append(key);
				else builder.append(URLEncoder.encode(key, encoding));
				builder.append('=');
				Object obj = params.get(key);
				String value = (obj == null) ? "" : String.valueOf(obj);
				if(raw) builder.append(value);
				else builder.append(URLEncoder.encode(value, encoding));
				if (it.hasNext()) builder.append('&');
			}
		} catch (UnsupportedEncodingException e) {
			// On an unsupported charset the pairs built so far are returned.
			Timber.e(e, "unsupported encoding");
		}
		return builder.toString();
	}

	final protected Builder get() { return newBuilder(HttpMethod.GET); }

	final protected Builder post() { return newBuilder(HttpMethod.POST); }
	final protected Builder patch() { return newBuilder(HttpMethod.PATCH); }
	final protected Builder delete2() { return newBuilder(HttpMethod.DELETE); }

	ApiRequest.RequestFlags flags;
	/**
	 * Created lazily. A request that never calls setCacheable or setForceRefresh keeps flags null,
	 * so RequestManager looks up the cache and submit skips the eager cached load.
	 */
	private ApiRequest.RequestFlags options() { if(flags == null) flags = new ApiRequest.RequestFlags(); return flags; }
	/**
	 * With enabled set to true, RequestManager.executeRequest skips the cache lookup and goes
	 * straight to the network.
	 */
	public final Request setCacheable(boolean cacheable) {
		options().enabled = cacheable;
		return this;
	}
	/**
	 * false leaves attempts unchanged. true sets it to 2, so executeRequest passes over a cached
	 * row and submit loads nothing eagerly.
	 */
	public final Request setForceRefresh(boolean enabled) {
		ApiRequest.RequestFlags flags = options();
		if(enabled) flags.attempts = 2;
		return this;
	}

	/**
	 * Each verb call starts a fresh Builder and resets the client, which discards any earlier
	 * setApiKey.
	 */
	private Builder newBuilder(HttpMethod method) {
		this.httpClient = plainClient;
		this.builder = new Builder();
		this.builder.method = method;
		return this.builder;
	}

	private ApiResponse performRequest(String url) throws IOException {
		if(url == null) throw new NullPointerException();
		if(builder == null) throw new NullPointerException();
		// Defaults are filled only here, so setParams sees a content type only if it was set
		// explicitly before it.
		if(builder.contentType == null) builder.contentType = "application/x-www-form-urlencoded";
		if(builder.retries <= 0) builder.retries = 1;

		// For GET the body holds the query built by setParams and is appended after '?': a body of
		// q=a+b gives url?q=a+b.
		if(builder.method == HttpMethod.GET && builder.body != null) {
			url = String.format("%s?%s", url, builder.body);
		}

		// In runs and tests the system property "dorrera.server.url" names a local server that
		// stands in for every host: its base replaces scheme and host, and the host becomes the
		// first path segment. Unset, the url stays as it is.
		String localServer = System.getProperty("dorrera.server.url");
		if(localServer != null) url = localServer + "/" + url.substring(url.indexOf("://") + 3);

		// Cloning keeps the timeouts below on this request only and leaves the shared static
		// client unchanged.
		httpClient = httpClient.clone();
		httpClient.setReadTimeout(builder.readTimeout, TimeUnit.MILLISECONDS);
		httpClient.setConnectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS);

		com.squareup.okhttp.Request.Builder requestBuilder = new com.squareup.okhttp.Request.Builder()
				.url(url);
		// User-Agent is added only when headers exist and do not already set one.
		if(builder.headers != null && !builder.headers.containsKey("User-Agent")) requestBuilder.header("User-Agent", String.format(Locale.US, "acme-android/v%d", AppInfo.current.versionCode));
		// Entries from builder.headers are set after this, so a header with the same name there
		// replaces these defaults.
		requestBuilder.header("Accept-Charset", builder.charset);

		if(builder.headers != null) {
			for(String name: builder.headers.keySet()) {
				Object valueObj = builder.headers.get(name);
				String value = (valueObj == null) ? "" : String.valueOf(valueObj);
				requestBuilder.header(name, value);
			}
		}

		if(builder.method == HttpMethod.GET) {
			requestBuilder.method("GET", (RequestBody) null);
		} else if(builder.method == HttpMethod.DELETE) {
			requestBuilder.method("DELETE", RequestBody.create(null, new byte[0]));
		} else {
			// work out the proper content type and charset
			MediaType contentType = MediaType.parse(String.format("%s; charset=%s", builder.contentType, builder.charset));

			// encode the body with the appropriate charset
			String body = (builder.body == null) ? "" : builder.body;
			// When the content type cannot be parsed, UTF-8 is kept and the body goes out with a
			// null media type.
			Charset charset = Util.UTF_8;
			if(contentType != null) {
				// if a charset was specified in the content-type, use that
				if(contentType.charset() != null) charset = contentType.charset();
				else charset = null;
				// if no charset was resolved, fall back to UTF-8 and declare it in the content type
				if(charset == null) {
					charset = Util.UTF_8;
					contentType = MediaType.parse(contentType + "; charset=utf-8");
				}
			}

			// finish building. the defaults are taken care of above
			RequestBody requestBody = RequestBody.create(contentType, body.getBytes(charset));
			// GET and DELETE were handled above, so only POST, PUT and PATCH reach this switch.
			switch (builder.method) {
				case POST: requestBuilder.method("POST", requestBody); break;
				case PUT: requestBuilder.method("PUT", requestBody); break;
				case PATCH: requestBuilder.method("PATCH", requestBody); break;
			}
		}

		// build a final request
		com.squareup.okhttp.Request httpRequest = requestBuilder.build();
		ApiResponse response = null;
		int retry = 0;
		// Makes at most retries calls and stops at the first non-null response. Example: with
		// retries 3, two 500 replies and then a 200 make three calls. A bad code leaves response
		// null, so it counts as a failed attempt.
		while(retry++ < builder.retries && (response == null)) {
			try {
				if(builder.apiKey != null) response = sendAuthenticated(httpRequest);
				else {
					Response rawResponse = httpClient.newCall(httpRequest).execute();
					// The reply is kept on 200, or on any code when ignoreErrors is set. Otherwise
					// its body is closed to free the connection and the loop tries again.
					if (!(rawResponse.code() != 200 && !builder.ignoreErrors)) response = new ApiResponse(rawResponse, builder.charset, true);
					else { Util.closeQuietly(rawResponse.body()); Timber.e("%s: bad response code %d", getClass().getSimpleName(), Integer.valueOf(rawResponse.code())); }
				}
			} catch(IOException e) {
				// An IOException is swallowed until the final attempt and then rethrown to the
				// caller.
				if(retry >= builder.retries) throw e;
			}
		}
		// If every attempt failed without an exception, an ApiResponse with no raw response and
		// the false flag is returned instead of null.
		if(response == null) response = new ApiResponse(null, builder.charset, false);
		return response;
	}

	private com.squareup.okhttp.Request signRequest(com.squareup.okhttp.Request rawRequset, String token) {
		String secret = AppInfo.secret;
		if(secret == null) return rawRequset;
		// The hash input is the secret, then a fixed string, then the nonce token, joined with no
		// separator.
		String key = String.format("%s%s%s", secret, String.valueOf(String.format(Locale.US, "%s%s", "Kl52IW",
				"Jta3crYiRHMypLRXZSOWZYNVl0SGh6dmF1QDdRc3A0OEptZVRxI0x6Y1k4KnBAI1MqQTZTZUVBTjN2NlhiXyFVcWdTITM0TGdMRTcjUz1FVUNEZnp4ak5CRVp6c1BHdUhUTHlZM3hkNjh6eTRuJCZSQTl4U0pBPSE9SDZzdkUqUEEyU0ZHMnVEdGFHU1hZRE5YNnZqazJzJE1BTEckcVdlRjh6UDNKLVQ4ZSVzQExQU1ImNSZIcUdiOEpZR2dqTj9wR1Q0cTJKKnZCN2ZkeGtTekBQTCo4RGpld1BGWSM2bjUmVUpHbjJmSHhDTFVWdy11aFZZTCF2LVY_aFdAdnRebnYzK0UrNXFGcUo5QVRtdSFDX2RubUhRdHNaYUNqQkFXcnFSckpxMnpmOWdZI2dBTEByaz9NWHdKZXVRRTgkKmZqOUZNemtNN3pAa3JQQXZfU1BjNmpVV01RYTh1UiRGNCZoVSVINVhTbktyKmhHMktfaGNISFJHQjhjV2pGOXAtOHpfZHYmTHVSVS10Z3EqblhCPTVTJnRxX2hlcUpxRlgyUCRUY1hzdlhAWT9GJD1DQjdIXyQ5ZUpkSkFLdlE2RDdQSCZrJFBXdXokX2JUJHVLPUIjRnYjelhxek52dEx2Vj83Kj0zX2NBQGpMOFRkcWRYJlBaRTVlVUpBTm1wdVJ5d2dqc3o1RlpYJFpROERCYS1KVCY2ZSVQTVJWIVgqSjlkNDZnayVuQ2Y3VipXbVF2XmJCQ3pzd2FNZHBjbVZNNXlyP0YkcEZBenM9LXgrX3NrNnA2XmpUYytaYndkPUhyZStxSkw9dj92KnRHTFBOcComOCpzRipGOUYyd0FwekF4P3JUJVR0IW1XQHdia2ItaFJfRFVuYzQlZzRZOE0kZnRKM3poTU50allBQCQyZ1l2Ri1CRTdhXnI_dSZYXmpkajIkJC1ZUkxlSkckelZGejVuM1NnYXhMNlMtXzR2ejI4JStaVW5KJGs5cmFXXm51cTgtam4lZiRfem1UMzhTWW4jZkE3QnJrOEtmcHgtR3VkVHhlVWM4NlFRODNoN2htQWgqJFh5dWZTdGJNREVWJVo4QDltY1hkeThUeXFiK25FQF9wUXFCc0ZrUyRMN2pzK2IzKyM3VS1IYkpKVVdWX1dHNCQqKiNBRGpiQ00zTnhMN2ohX01yQURteU5FbUVAdENnWGNzZWgyZlg_cDRGUD0yJlc3YVJ0WDhSUz0mdUo_QyomeStwRW1wOTc_ZCs5Nzh4YnVQTiNSU1lVc3BRNj85IzRGUWhweW1nbjktKjNHPyVtQ0dLNE5MJVZLKitYN1ZNd21TSlk4ditITVJVI2RnJkhKJnZCLQ")
				.toCharArray()), token);
		byte[] hash = sha256.hash(key);
		String signedToken = new String(Base64.encode(hash, Base64.NO_WRAP));

		// cache signed tokens by request url
		if(rawRequset.urlString() != null) {
			String rawToken = rawRequset.urlString();
			// Dropping the query makes all calls to one path share one cache entry, and the last
			// write wins.
			rawToken = rawToken.split("\\?")[0];
			tokenCache.put(rawToken, signedToken);
		}

		// The header names embed the API key, and reading builder.apiKey requires that a builder
		// exists.
		com.squareup.okhttp.Request request = rawRequset.newBuilder()
				.header(String.format(Locale.US, "x-%s-key", builder.apiKey), secret)
				.header(String.format(Locale.US, "x-%s-token", builder.apiKey), signedToken)
				.build();
		return request;
	}

	final private ApiResponse sendAuthenticated(com.squareup.okhttp.Request rawRequest) throws IOException {
		// Locking the shared client serializes all authenticated calls across threads, so one call
		// at a time reads, uses and replaces each nonce.
		synchronized (authClient) {
			String apiKey = builder.apiKey, token = tokens.get(builder.apiKey);
			String nonceHeaderName = String.format(Locale.US, "x-%s-nonce", apiKey);

			// A key with no stored nonce signs with "-" as its token.
			Response response = httpClient.newCall(signRequest(rawRequest, (token == null) ? "-" : token)).execute();
			// On 200, or on any code but 401 when ignoreErrors is set, the nonce sent back is
			// stored for the next call. A missing header stores null, so the next call signs with
			// "-".
			if (response.code() == 200 || (builder.ignoreErrors && response.code() != 401)) {
				// basic with nonce worked, return
				tokens.put(builder.apiKey, response.header(nonceHeaderName));
			} else if (response.code() == 401) {
				// bad credentials, request new nonce
				Util.closeQuietly(response.body());
				// Signing with an empty token asks for a fresh nonce; any code but 200 ends the
				// exchange with null.
				response = httpClient.newCall(signRequest(rawRequest, "")).execute();
				if (response.code() != 200) {
					Util.closeQuietly(response.body());
					return null;
				}
				// The new nonce is stored before the retry, so it is kept even if the retry fails.
				token = response.header(nonceHeaderName);
				tokens.put(builder.apiKey, token);
				Util.closeQuietly(response.body());

				// try again
				response = httpClient.newCall(signRequest(rawRequest, token)).execute();
				// The retry is accepted on 200, or on any code including 401 when ignoreErrors is
				// set.
				if (response.code() == 200 || builder.ignoreErrors) {
					tokens.put(builder.apiKey, response.header(nonceHeaderName));
				} else { Util.closeQuietly(response.body()); return null; }
			} else { // any other non-200 code is a fatal error
				Timber.e("%s: bad response code %d", getClass().getSimpleName(), Integer.valueOf(response.code()));
				Util.closeQuietly(response.body());
				return null;
			}
			// A null return from this method makes performRequest count the attempt as failed and
			// try again.
			return new ApiResponse(response, builder.charset, true);
		}
	}

	public final Observable<Object> toObservable() {
		Observable<Object> observable = Observable.create(new ApiResultDeliverer(this));
		return observable;
	}

	/**
	 * Returns at once. The network work runs on RequestManager's executor, and the result reaches
	 * the listener on the main thread.
	 */
	public final RequestToken submit(ApiResultCallback listener) {
		int requestId;
		RequestManager manager = RequestManager.getInstance();
		ApiRequest wrapper = manager.wrapRequest(this);
		// Ids come from one atomic counter, so each submit gets a distinct id, which its results
		// carry in statusCode.
		requestId = manager.requestCounter.getAndIncrement();

		// load data eagerly
		Object cachedData = null;
		// Eager loading needs a listener and flags with attempts equal to 1. It asks validateCache
		// for the stale row index, so a row older than maxAge can be loaded here.
		if(listener != null && wrapper.callback.flags != null && wrapper.callback.flags.attempts == 1) {
			int rowId = manager.validateCache(wrapper, false, true);
			if(rowId != 0) cachedData = manager.loadCachedResult(wrapper, rowId);
		}

		if(cachedData != null) {
			ApiResult result = new ApiResult();
			result.statusCode = requestId;
			// Cached data is delivered on the calling thread before the task is queued, with the
			// same id the later result will carry.
			listener.onResult(result.setPending(cachedData, true));
		}

		// cachedData goes into the task, which passes it to setPending on the final result.
		manager.executor.execute(manager.new RequestTask(wrapper, listener, requestId, cachedData));

		RequestToken token = new RequestToken(requestId);
		return token;
	}

}
