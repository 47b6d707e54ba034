package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/**
 * 添加银行卡提示
 * 
 */
public class AddBankCardHintActivity extends Activity implements
		View.OnClickListener {
	private Button knowBtn;
	private Button authBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_card_hint);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		knowBtn = (Button) findViewById(R.id.addcard_iknow_button);
		authBtn = (Button) findViewById(R.id.addcard_auth_button);
		knowBtn.setOnClickListener(this);
		authBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addcard_iknow_button:
			 finish();
			break;
		case R.id.addcard_auth_button:
			Intent intent = new Intent(AddBankCardHintActivity.this,
					AuthenticationAgentActivity.class);
			startActivity(intent);
			// Finishing after the start removes the hint from the back stack, so returning from
			// authentication does not land here again.
			finish();
			break;
		default:
			break;
		}
	}

}
