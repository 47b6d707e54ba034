/*
 * Shows a one-button hint page that ShakeActivity opens after a successful shake; the button
 * closes it, and the activity registers itself with SysApplication.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/**
 * 摇完啦提示
 *
 */
public class ShakingDoneHint extends Activity implements View.OnClickListener{

	private Button knowBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaking_done_hint);
		knowBtn = (Button)findViewById(R.id.shake_done_konow_button);
		knowBtn.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shake_done_konow_button:
			finish();
			break;
		}
		
	}

}
