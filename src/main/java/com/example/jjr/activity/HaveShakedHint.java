/*
 * Shows a notice screen from the have_shaked layout whose only button closes it; the screen
 * registers itself with SysApplication when it is created.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/***
 * 每一圈只摇一次界面
 * **/
public class HaveShakedHint extends Activity implements OnClickListener {
	// 知道了
	private Button nextTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.have_shaked);
		nextTime = (Button) findViewById(R.id.haveshake_next_button);
		nextTime.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 下次吧
		case R.id.haveshake_next_button:
			// finish returns to the screen that opened this notice.
			this.finish();
			break;
		default:
			break;
		}

	}

}
