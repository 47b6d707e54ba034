/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, two for each of
 * the 16 digest bytes.
 */
package com.example.jjr.util;

import java.security.MessageDigest;

public class Md5digest {

	/** 返回小写十六进制的MD5值 */
	public static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// & 0xff turns the signed byte into 0-255, and %02x pads it: byte -1 gives "ff",
				// and byte 5 gives "05".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
