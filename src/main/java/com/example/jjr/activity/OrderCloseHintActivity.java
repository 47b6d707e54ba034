/*
 * Shows why an order was closed, taking the text from the "refuse" string extra, and closes when
 * its button is pressed.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.jjr.R;

/* 
 * @description：对于分下后订单被关闭的说明
 * */
public class OrderCloseHintActivity extends Activity implements View.OnClickListener {

	private TextView closeReason;
	private Button konwBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_close_reson);
		closeReason = (TextView) findViewById(R.id.close_reason_text);
		konwBtn = (Button) findViewById(R.id.orderclose_iknow_button);
		konwBtn.setOnClickListener(this);
		// The starting intent must carry extras, since getExtras returns null when there are none;
		// a missing refuse key only leaves the text null.
		Bundle bundle = getIntent().getExtras();
		closeReason.setText(bundle.getString("refuse"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderclose_iknow_button:
			finish();
			break;
		default:
			break;
		}
	}

}
