/*
 * Sends one GET to url with the bundle appended as a query string and returns the body decoded as
 * UTF-8. The one timeout bounds both connecting and reading, and the connection is disconnected on
 * every exit once opened.
 */
package com.belviren.tools;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpTools {
	/** GET of url with params as its query; timeout in ms. Answers the body; an HTTP error throws. */
	public static String httpGet(String url, Bundle params, int timeout) throws IOException {
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			// Keys and values are form-encoded, so {name: "a b"} gives "?name=a+b". A value that
			// is not a String reads as null and goes out as "null".
			query.append(query.length() == 0 ? "?" : "&")
					.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(params.getString(key)), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
