/*
 * Shows a prompt with two choices: "later" simply closes it, while "go now" opens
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

public class CostTrailHintActivity extends Activity implements View.OnClickListener
{
	private Button laterBtn, gonowBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_tail_hint);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView()
	{
		laterBtn = (Button) findViewById(R.id.costtrailhint_later_button);
		laterBtn.setOnClickListener(this);
		gonowBtn = (Button) findViewById(R.id.costtrailhint_gonow_button);
		gonowBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.costtrailhint_later_button:
			finish();
			break;
		case R.id.costtrailhint_gonow_button:
			intent = new Intent(CostTrailHintActivity.this,
					AuthenticationAgentActivity.class);
			startActivity(intent);
			// Finishing after starting the next screen removes this prompt from the back stack, so
			// pressing Back on the authentication screen does not return here.
			finish();
			break;
		default:
			break;
		}
	}
}
