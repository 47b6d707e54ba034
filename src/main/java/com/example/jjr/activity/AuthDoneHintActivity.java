/*
 * One-button notice that authentication is done; the button closes the screen, and onCreate
 * registers the activity with SysApplication like the others.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/**
 * 认证完成提示
 * 
 */
public class AuthDoneHintActivity extends Activity implements View.OnClickListener {
	private Button knowBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_done_hint_activity);
		knowBtn = (Button) findViewById(R.id.auth_done_konow_button);
		knowBtn.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.auth_done_konow_button:
				finish();
			break;
		default:
			break;
		}

	}
}
