/*
 * Shows two buttons. One sends a plain-text registration invite through ACTION_SEND, using the
 * stored "phone" value as the invite code, and then closes; the other just closes.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.util.PreferencesUtil;

/**
 * 分享提示：把注册邀请（邀请码是经纪人的手机号）分享出去
 */
public class ShareHintActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_hint_activity);
		Button sendBtn = (Button) findViewById(R.id.share_hint_send);
		sendBtn.setOnClickListener(this);
		Button closeBtn = (Button) findViewById(R.id.share_hint_close);
		closeBtn.setOnClickListener(this);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_hint_send:
			// Any app that accepts text/plain can take the invite. This screen finishes right
			// after starting it, so coming back from the share target does not show the hint
			// again.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, "我在做租房分期经纪人，邀请你一起注册，注册时填写邀请码："
					+ PreferencesUtil.getStringByKey(this, "phone"));
			startActivity(intent);
			finish();
			break;
		case R.id.share_hint_close:
			finish();
			break;
		}
	}
}
