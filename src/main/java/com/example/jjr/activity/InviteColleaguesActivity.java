/*
 * Shows the invite screen, with a back control that closes it and a share button that opens
 * ShareHintActivity. Both controls route through the one onClick switch, and the activity
 * registers itself with SysApplication when created.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/***
 * 邀请同事加入界面
 * ***/
public class InviteColleaguesActivity extends Activity implements
		OnClickListener {
	// 分享按钮
	private Button shareBtn;
	// 返回按钮
	private RelativeLayout backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.invite_colleagues_forrent);
		// 分享按钮
		shareBtn = (Button) findViewById(R.id.share_to_friends);
		shareBtn.setOnClickListener(this);
		// 返回按钮
		backBtn = (RelativeLayout) findViewById(R.id.invite_colleagues_back);
		backBtn.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}

	// 事件处理
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回键
		case R.id.invite_colleagues_back:
			this.finish();
			break;
		case R.id.share_to_friends:
			// The share hint opens on top without finishing this screen, so backing out of it
			// returns here.
			Intent intent = new Intent(this, ShareHintActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
