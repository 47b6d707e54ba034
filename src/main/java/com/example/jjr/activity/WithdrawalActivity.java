/*
 * Shows one withdrawal record: bank, amount, status and time. The "balanceflag" preference chooses
 * where the record comes from. When it is "detail", a background thread fetches the record by the
 * "cashid" extra and hands the parsed JSON to a main-thread Handler through the shared jsonobj
 * field. Otherwise the views are filled straight from the intent extras, with the status code
 * mapped to text, the time reformatted and the logo chosen by bank name.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.PreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalActivity extends Activity implements View.OnClickListener{
	private final static int DATA_FAIL= 2;
	private final static int DATA_SUCCESS= 3;
	private TextView bank;
	private TextView money;
	private TextView status;
	private TextView time;
	private RelativeLayout backBtn;
	private Handler dataHandler;
	private Thread dataThread;
	private String cashid;
	/**
	 * Written by dataThread before it sends DATA_SUCCESS and read only by dataHandler, so the send
	 * orders the write before the read.
	 */
	private JSONObject jsonobj;
	private ImageView bankLogo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawals_done_activity);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		bank = (TextView)findViewById(R.id.withdrawal_done_bank);
		money = (TextView) findViewById(R.id.withdrawal_done_money);
		status = (TextView) findViewById(R.id.withdrawal_done_status);
		time = (TextView) findViewById(R.id.withdrawal_done_time);
		backBtn = (RelativeLayout)findViewById(R.id.withdrawal_done_back);
		backBtn.setOnClickListener(this);
		bankLogo = (ImageView) findViewById(R.id.withdrawal_bank_logo);

		// Created on the main thread during onCreate, so handleMessage runs there and may touch
		// the views.
		dataHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DATA_FAIL:
					Toast.makeText(WithdrawalActivity.this,"加载失败！",Toast.LENGTH_SHORT).show();
					break;
				case DATA_SUCCESS:
					// A missing key throws at its setText and skips the later fields, yet the
					// toast below still shows.
					try {
						bank.setText(jsonobj.getString("bank"));
						money.setText(jsonobj.getString("account"));
						status.setText(jsonobj.getString("status"));
						time.setText(jsonobj.getString("addtime"));		
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(WithdrawalActivity.this,"加载成功！",Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};

		// A null flag takes the extras path; only the exact value "detail" triggers the network
		// fetch.
		if(PreferencesUtil.getStringByKey(this, "balanceflag") != null && PreferencesUtil.getStringByKey(this, "balanceflag").equals("detail")){
			Bundle bundle = this.getIntent().getExtras();
			cashid = bundle.getString("cashid");
			getData();
		}else{
			// Any exception here, such as a null status or a non-numeric addtime, skips the
			// remaining steps, so later views keep their layout text.
			try {
				Bundle bundle = this.getIntent().getExtras();
				bank.setText(bundle.getString("account"));
				money.setText(bundle.getString("money"));
				// Status codes "1", "2" and "3" map to three texts; any other value leaves the
				// status view unchanged.
				if(bundle.getString("status").equals("1")){
					status.setText("等待处理...");
				}else if(bundle.getString("status").equals("2")){
					status.setText("正在处理...");
				}else if(bundle.getString("status").equals("3")){
					status.setText("提现成功！");
				}
				time.setText(getStrTime(bundle.getString("addtime")));
				setBankLogo(bundle.getString("bank"));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


	}

	/**
	 * Converts Unix seconds to "MM-dd HH:mm" in the default time zone: "86400" becomes 86,400,000
	 * ms, which in UTC formats as "01-02 00:00". A null or non-numeric input throws
	 * NumberFormatException.
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time*1000L));
		return re_StrTime;
	}

	/**
	 * Matches seven bank names exactly; any other name falls through to the generic logo set after
	 * the switch. A null name throws NullPointerException from the string switch.
	 */
	private void setBankLogo(String bank) {
		switch (bank) {
		case "中国银行":
			bankLogo.setImageResource(R.drawable.icon_china);
			return;
		case "建设银行":
			bankLogo.setImageResource(R.drawable.logo_js);
			return;
		case "招商银行":
			bankLogo.setImageResource(R.drawable.logo_zs);
			return;
		case "平安银行":
			bankLogo.setImageResource(R.drawable.logo_pingan);
			return;
		case "交通银行":
			bankLogo.setImageResource(R.drawable.icon_jt);
			return;
		case "农业银行":
			bankLogo.setImageResource(R.drawable.icon_ny);
			return;
		case "工商银行":
			bankLogo.setImageResource(R.drawable.logo_gs);
			return;
		default:
			break;
		}
		bankLogo.setImageResource(R.drawable.icon_logo_singal);
	}

	/**
	 * On every path (success, a status or success field other than "1", or any exception including
	 * bad JSON), exactly one message is sent, so the screen gets either the filled fields or the
	 * failure toast.
	 */
	private void getData() {
		dataThread = new Thread(){
			Message msg = new Message();
			@Override
			public void run() {
				try{
					String url = GlobalData.httpPre+"index.php/AndroidAg/agWithdrawCashDetail";
					String returnDataCode = HttpRequest.sendPost(
							url,
							"device_id=" + GlobalData.digest_deviceID +"&access_token="+GlobalData.token + "&cash_id="+cashid);
					JSONObject j = new JSONObject(returnDataCode);
					if(j.getString("status").equals("1")){
						if(j.getString("success").equals("1")){
							jsonobj = j.getJSONObject("datalist");
							msg.what = DATA_SUCCESS;
							dataHandler.sendMessage(msg);
						}else{
							msg.what = DATA_FAIL;
							dataHandler.sendMessage(msg);
						}
					}else{
						msg.what = DATA_FAIL;
						dataHandler.sendMessage(msg);
					}

				}catch(Exception e){
					e.printStackTrace();
					msg.what = DATA_FAIL;
					dataHandler.sendMessage(msg);
				}
			}
		};
		dataThread.start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.withdrawal_done_back:
			Intent intent_balance = new Intent(WithdrawalActivity.this,MyBalanceActivity.class);
			startActivity(intent_balance);
			finish();
			break;

		}
	}
}
