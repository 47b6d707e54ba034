/*
 * Fetches an image over HTTP and decodes it into a Bitmap in one blocking call. decodeStream
 * yields null for bytes it cannot decode, while connection or read failures throw IOException.
 */
package com.example.jjr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil {

	/** 下载图片并解码；不是图片时返回null */
	public static Bitmap downloadBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			// Runs after the decode or after a failure, releasing the connection.
			conn.disconnect();
		}
	}
}
