/*
 * Shows a notice screen whose single button closes it, and registers the screen with the
 * application object when it is created.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/* 
 * @description：不到摇一摇时间弹框
 * */
public class NotTimeForShakingHint extends Activity implements View.OnClickListener {

	private Button knowBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nottime_forshaking);
		knowBtn = (Button) findViewById(R.id.i_know_button);
		knowBtn.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);// 添加到Activity栈中
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this button is handled; every other id falls to default.
		case R.id.i_know_button:
			finish();
			break;

		default:
			break;
		}
	}

}
