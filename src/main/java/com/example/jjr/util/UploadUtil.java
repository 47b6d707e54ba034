/*
 * Sends one file as a multipart/form-data POST under field name "file". The reply comes back
 * through HttpRequest.readReply, which throws on a non-200 answer and disconnects.
 */
package com.example.jjr.util;

import com.example.jjr.http.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadUtil {

	/** 以multipart/form-data上传文件，返回服务器的回复 */
	public static String uploadFile(File file, String url) throws IOException {
		// A random UUID is very unlikely to appear inside the file bytes, which a boundary must
		// not do.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		// The part header is the boundary line, the disposition with the file's own name, and the
		// octet-stream type, followed by the blank line that must come before the raw bytes.
		out.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The closing boundary ends with "--", which marks the last part of the body.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		return HttpRequest.readReply(conn);
	}
}
