/*
 * Shows the "too late" notice from the latefor_shaking layout; its only button closes the screen,
 * and the activity registers itself with SysApplication when created.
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
 * 来的太晚界面
 * ***/
public class LateForShakingHint extends Activity implements OnClickListener {
	// 知道了
	private Button nextTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.latefor_shaking);
		nextTime = (Button) findViewById(R.id.shakelate_next_button);
		nextTime.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 下次吧
		case R.id.shakelate_next_button:
			// finish returns to the screen that opened this notice.
			this.finish();
			break;
		default:
			break;
		}

	}

}
