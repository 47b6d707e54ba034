/*
 * Shows a notice that identity review is in progress. The screen is registered with the
 * application object on creation, and its one button closes it.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/* 
 * @description：正在身份审核中提示信息
 * */
public class OnAuthHintActivity extends Activity implements View.OnClickListener{
	private Button knowBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onauth_hint_activity);
		knowBtn = (Button) findViewById(R.id.onauth_know_button);
		knowBtn.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);//添加到Activity栈中
	
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.onauth_know_button:
			// Closing returns to the screen that opened this notice.
			finish();
			break;

		default:
			break;
		}
	}

	
}
