/*
 * Shows one installment order from values passed as intent extras: total, term, monthly repayment
 * and order number. The status code string picks both status labels and the icon. Status "5" also
 * opens OrderCloseHintActivity with the refusal reason. Only the back button is wired to an
 * action.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

public class StagingOrderDetailActivity extends Activity implements View.OnClickListener{

	private TextView totalAccount, rentmonths, money, orderNumber, orderStatus, state_text, checkAccountLink;
	private String status, refuse;
	private ImageView imageStatus, urge_manager, stateitem_close, phone_manager;
	private RelativeLayout backBtn, stagesorder_state;
	private TextView close_reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staging_order_hint_activity);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView(){

		backBtn = (RelativeLayout)findViewById(R.id.order_detail_back);
		backBtn.setOnClickListener(this);

		totalAccount = (TextView)findViewById(R.id.stagesorder_detail_totalaccount);
		rentmonths = (TextView)findViewById(R.id.stagesorder_detail_rentmonths);
		money = (TextView)findViewById(R.id.stagesorder_detail_monthly_repayment);
		orderNumber = (TextView)findViewById(R.id.detail_order_number);
		orderStatus = (TextView)findViewById(R.id.stagesorder_detail_state_text);
		imageStatus = (ImageView)findViewById(R.id.stagesorder_detail_state_image);
		urge_manager = (ImageView)findViewById(R.id.deatil_urge_manager);
		stateitem_close = (ImageView)findViewById(R.id.detail_state_close);
		phone_manager = (ImageView)findViewById(R.id.detail_call_manager);
		state_text = (TextView)findViewById(R.id.detail_state_text);
		close_reason = (TextView)findViewById(R.id.detail_close_reason);
		checkAccountLink = (TextView)findViewById(R.id.detail_check_account_link);

		// The intent must carry extras, and "status" must be present, otherwise the equals checks
		// below throw a NullPointerException.
		Bundle bundle = getIntent().getExtras();
		//设置总金额
		totalAccount.setText(bundle.getString("total"));
		//设置期限
		rentmonths.setText(bundle.getString("months"));
		//设置月还款
		money.setText(bundle.getString("money"));
		orderNumber.setText(bundle.getString("number"));
		status = bundle.getString("status");
		refuse = bundle.getString("refuse");
		// "1" means waiting, "2" closed, "3" and "4" accepted, "5" closed as failed, and "6"
		// succeeded. Any other value leaves the layout's default texts and icon.
		if (status.equals("1")) 
		{
			state_text.setText("等待分期经理接单");
			orderStatus.setText("等待分期经理接单");
			imageStatus.setBackgroundResource(R.drawable.icon_ing);
		}
		else if (status.equals("2"))
		{
			state_text.setText("已关闭");
			orderStatus.setText("订单已关闭");
			imageStatus.setBackgroundResource(R.drawable.icon_fail);
		}
		else if(status.equals("3") || status.equals("4"))
		{
			state_text.setText("已接单");
			orderStatus.setText("已接单");
			imageStatus.setBackgroundResource(R.drawable.icon_ing);
		}
		else if (status.equals("5"))
		{
			state_text.setText("已关闭");
			orderStatus.setText("分期失败！");
			imageStatus.setBackgroundResource(R.drawable.icon_fail);

			// This runs inside onCreate, so the close hint opens every time this screen is created
			// with status "5", including when it is recreated.
			Intent intent = new Intent(this, OrderCloseHintActivity.class);
			Bundle bundlenext = new Bundle();
			bundlenext.putString("refuse", refuse);
			intent.putExtras(bundlenext);
			startActivity(intent);
		
		}
		else if (status.equals("6"))
		{
			state_text.setText("分期成功！");
			orderStatus.setText("分期成功！");
			imageStatus.setBackgroundResource(R.drawable.icon_success);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.order_detail_back:
			finish();
			break;

		}
	}
}
