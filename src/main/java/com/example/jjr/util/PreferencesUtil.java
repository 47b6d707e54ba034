/*
 * Stores and reads string values in the private shared preferences file named fsl, using either a
 * passed Context or the application context. Writes use commit, which saves synchronously before
 * returning.
 */
package com.example.jjr.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.jjr.application.JjrApplication;

public class PreferencesUtil {
	
	public static final  String  IS_SECOND_START = "isSecondStart";
	
	public static void putStringContent(Context context, String key,
			String value) {
		SharedPreferences sp = context.getSharedPreferences("fsl",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getStringByKey(Context context,String key) {
		 SharedPreferences sp = context.getSharedPreferences("fsl",
		 Context.MODE_PRIVATE);
		// A missing key gives null.
		String value = sp.getString(key, null);
		return value;
	}
	
	public static void putStringContent(String key,
			String value) {
		SharedPreferences sp = JjrApplication.getContext().getSharedPreferences("fsl",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
