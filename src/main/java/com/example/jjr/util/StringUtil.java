package com.example.jjr.util;

public class StringUtil {

	/** 取出网址最后的文件名，如 http://a/b/c.jpg 得到 c.jpg */
	public static String getImgNameFormUrl(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
