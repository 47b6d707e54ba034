/*
 * Hint prompting the agent to get verified: "later" just closes it, while "go now" opens
 * AuthenticationAgentActivity.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/**
 * 代理认证提示
 * 
 */
public class AgentAuthHintActivity extends Activity implements View.OnClickListener {
	private Button laterBtn;
	private Button gonowBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_auth_hint);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		laterBtn = (Button) findViewById(R.id.agentauth_later_button);
		laterBtn.setOnClickListener(this);
		gonowBtn = (Button) findViewById(R.id.agentauth_gonow_button);
		gonowBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.agentauth_later_button:
				finish();
			break;
		case R.id.agentauth_gonow_button:
			Intent intent = new Intent(AgentAuthHintActivity.this,
					AuthenticationAgentActivity.class);
			startActivity(intent);
			// Finishing after the start means that pressing back from authentication returns past
			// this hint rather than to it.
			finish();
			break;
		default:
			break;
		}

	}
}
