/*
 * Sends a rating message built from the public channel, icon, text and token fields as a POST to a
 * /services/slack/ path. The host, the token parameter name and one header name and value all come
 * from decode. parseResponse runs one request and wraps the raw body string and a success flag in
 * an ApiResult. An IOException is logged and gives a null body with success false.
 */
package me.dorrera.androidApp.requests;

import android.os.Bundle;

import java.io.IOException;
import java.util.Locale;

import logging.Logger;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.Request;

public class ApiAppRatingSend extends Request {
	public String channel;
	public String icon;
	public String text;
	public String token;

	private static final byte[] encodedData = new byte[] {82, 14, 126, 90, 51, -29, 5, 33, -28, -10, 2, 13, 35, -24, 62, -3, -8, 20, -28, -27, 37, 13, -11, -15, 40, 26, -53, 39, 6, -43, 54, -26, 48, -11, -2, 6, 18, -9, 8, 17, -8, 12, -8, 4, 8, 1, 61, 15, 4, -68, 18, 0, 16, -9, 69, -70, 18, 0, 16, -9, 68, -62, 70, -59, 16, -14, 15, 11, -11, 15, 59, -49, -8, 6, 47, -28, -16, -14, 15, 11, -11, 15, 60, -16, -48, 5, 16, -3, 1, 13, -13, 29, -15, 15, -2, 5};

	@Override
	public final ApiResult parseResponse() {
		boolean success = true;
		// The host is rebuilt by decode and interned, so repeated calls share a single String
		// instance.
		final String url = String.format(Locale.US, "%s/services/slack/", decode(16, 25, 38).intern());
		final Bundle postParams = new Bundle(4);
		postParams.putString("channel", channel);
		postParams.putString("icon", icon);
		postParams.putString("text", text);
		postParams.putString(decode(29, 0, 31).intern(), token);
		final Bundle headers = new Bundle(1);
		headers.putString(decode(0, 15, 70).intern(), decode(28, 24, 0).intern());
		String result = null;
		try {
			final Request.Builder options = post();
			options.headers = headers;
			options.setParams(postParams);
			options.retries = 1;
			result = options.execute(url).readString();
		} catch (IOException e) {
			Logger.error(e, "exception during rating app processing");
			success = false;
		}

		return new ApiResult(result, success);
	}

	// Rebuilds a string from the packed byte table
	private static String decode(int pos, int size, int length) {
		byte[] r = encodedData;
		// The output holds size + 8 characters, so size 25 gives 33. The first character is pos +
		// 88, and each next one subtracts (entry - 4) from the previous, reading table entries
		// from index length + 4 onward.
		byte[] data = new byte[size + 8];
		int kk = 0;
		int key = pos + 88;
		length += 4;
		while (true) {
			// The (byte) cast keeps only the low 8 bits, so key may drift outside 0..255 between
			// steps.
			data[kk++] = (byte) key;
			if (kk >= data.length) {
				// This String constructor with high byte 0 maps each byte to a char of its
				// unsigned value 0..255.
				return new String(data, 0);
			}
			key = key - (r[length++] - 4);
		}
	}
}
