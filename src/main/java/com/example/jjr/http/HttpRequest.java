/*
 * Small blocking HTTP client: sendPost writes a form body, and readReply, which UploadUtil also
 * uses, turns the connection's answer into a string.
 */
package com.example.jjr.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

	/**
	 * POSTs params as the form body (UTF-8, sent as given) and returns the reply body. Any failure,
	 * including a reply code other than 200, throws.
	 */
	public static String sendPost(String url, String params) throws IOException {
		// Allows 10 s to connect and 20 s between reads. The calling thread blocks until the reply
		// is read, so callers run it off the main thread.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(params.getBytes("UTF-8"));
		out.close();
		return readReply(conn);
	}

	/** 读取返回的内容 */
	public static String readReply(HttpURLConnection conn) throws IOException {
		try {
			// getResponseCode sends the request if it has not been sent yet. A non-200 code
			// becomes an IOException naming that code, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
			}
			in.close();
			// The reply bytes are collected whole and decoded as UTF-8 only at the end, so a
			// multi-byte character split across buffers is not broken.
			return data.toString("UTF-8");
		} finally {
			// Runs on success and on every throw, so the connection is released either way.
			conn.disconnect();
		}
	}
}
