/*
 * Counts down on a TextView: the constructor shows the finished text at once, each tick replaces
 * it with the remaining whole seconds and a resend message, and onFinish puts the finished text
 * back. The static isFinished flag is shared by every instance, cleared on each tick and set again
 * on finish.
 */
package com.example.jjr.util;

import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

public class CountDownUtils extends CountDownTimer {
	
	/**
	 * Starts true, so before any countdown has ticked callers read it as not running.
	 */
	public static boolean isFinished = true;
	private final String tag = "CountDownUtils";
	private TextView tv_display ;
	private String finishedText;

	public CountDownUtils(long millisInFuture, long countDownInterval , TextView _tv_display , String finishedText) {
		super(millisInFuture, countDownInterval);
		Log.i(tag, "CountDownUtils.........");
		Log.i(tag, _tv_display.getText()+"");
		this.tv_display = _tv_display;
		this.finishedText = finishedText;
		this.tv_display.setText(finishedText);
	}

	@Override
	public void onFinish() {
		Log.i(tag, "CountDownUtils....onFinish.....");
		this.tv_display.setText(this.finishedText);
		isFinished = true;
	}

	public TextView getTv_display() {
		return tv_display;
	}

	public void setTv_display(TextView tv_display) {
		this.tv_display = tv_display;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Log.i(tag, "CountDownUtils....onTick....." + millisUntilFinished/1000);
		// Integer division truncates, so 5999 ms left shows 5 s.
		this.tv_display.setText(millisUntilFinished/1000+" s" + "后重新发送");
		isFinished = false;
	}
}
