/*
 * Vibrates the device once, for the given number of milliseconds, through the system Vibrator
 * service.
 */
package com.example.jjr.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	/** 震动milliseconds毫秒 */
	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
