/*
 * Lets the user request an SMS code for the phone number stored in preferences and then set a
 * withdrawal password of 6 to 12 characters. Each request runs on its own worker thread that posts
 * to the server and reports back by sending a Message to one of two Handlers built in initView.
 * Those Handlers run on the main thread, close the shared progress dialog if it is showing, and
 * show a toast. After a successful set, the MD5 of the password is saved to preferences and
 * BindingCardActivity opens. Code requests are allowed only while the shared static
 * CountDownUtils.isFinished flag is true.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.CountDownUtils;
import com.example.jjr.util.Md5digest;
import com.example.jjr.util.PreferencesUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

public class SetWithdrawalPassword extends Activity implements View.OnClickListener {

	private EditText securityInput, pedInput;
	private Button submit, securityBtn;
	private RelativeLayout backBtn;
	private TextView timer_text,phoneHint;
	private CountDownUtils countDown;
	private ProgressDialog waitDialog;
	private Thread dynamicSecuritythread,setThread;
	private Handler securityHandler, setHandler;
	private String returnMessage;
	/**
	 * The request-code results (2 and 3) go only to securityHandler and the set-password results
	 * (0 and 1) only to setHandler, so each handler switches over its own pair.
	 */
	private static final int SECURITYCODE_FAIL = 2;
	private static final int SECURITYCODE_SUCESS = 3;
	private static final int SET_FAIL = 0;
	private static final int SET_SUCESS = 1;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_withdrawal_password);
		// Both Handlers are created inside initView, so it must run before any click can start a
		// worker thread that sends to them.
		initView();
		SysApplication.getInstance().addActivity(this);
	}
			
	private void initView(){
		
		submit = (Button)findViewById(R.id.set_withdrawal_pass_submit);
		submit.setOnClickListener(this);
		
		backBtn = (RelativeLayout)findViewById(R.id.set_withdrawal_back);
		backBtn.setOnClickListener(this);
		
		securityBtn = (Button)findViewById(R.id.setwithdrawal_securityCode_btn);
		securityBtn.setOnClickListener(this);
		
		timer_text = (TextView)findViewById(R.id.setwithdrawal_timer_text);

		securityInput = (EditText)findViewById(R.id.setpwd_securityCode_input);
		pedInput = (EditText)findViewById(R.id.setwithdrawal_password_input);
		// The countdown gets a total of 60 * 1000 = 60000 and a step of 5000, together with the
		// timer text view and its idle label; getSecutityCode starts it.
		countDown = new CountDownUtils(60 * 1000, 5000, timer_text, "获取验证码");
		
		String phoneNumber = PreferencesUtil.getStringByKey(this, "phone");//获取电话号码
		StringBuffer bu = new StringBuffer(phoneNumber);
		// Characters at indices 3 to 7 become five stars and a space, so "12345678901" shows as
		// "123***** 901". A stored value shorter than 3 characters makes replace throw, and a null
		// value fails in the StringBuffer constructor.
		bu.replace(3, 8, "***** ");
		phoneNumber = bu.toString();
		phoneHint = (TextView)findViewById(R.id.phone_hint_text);
		phoneHint.setText("绑定银行卡前，请先验证" + phoneNumber + "短信");
		waitDialog = new ProgressDialog(this);
		// This handler is created on the main thread, so handleMessage can touch views. The
		// progress dialog is shown only by submit, so the cancel here matters only while a submit
		// is also in flight.
		securityHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch(msg.what){
				case SECURITYCODE_SUCESS:					
					Toast.makeText(SetWithdrawalPassword.this, "验证码已发送至手机！", Toast.LENGTH_LONG).show();
					break;
					
				case SECURITYCODE_FAIL:
					// returnMessage is written by the worker thread before it sends the message.
					// It holds either the raw response body or the fallback failure text.
					Toast.makeText(SetWithdrawalPassword.this, returnMessage, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		setHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch(msg.what){
				case SET_FAIL:
					Toast.makeText(SetWithdrawalPassword.this, "设置失败！", Toast.LENGTH_SHORT).show();
					break;
				case SET_SUCESS:
					Toast.makeText(SetWithdrawalPassword.this, "设置成功！", Toast.LENGTH_SHORT).show();
					// The password field is read again when the reply arrives, so the stored hash
					// reflects what the field holds at that moment, trimmed.
					PreferencesUtil.putStringContent("withdrawalpwd", Md5digest.md5(pedInput.getText().toString().trim()));
					Intent intent = new Intent(SetWithdrawalPassword.this, BindingCardActivity.class);
					startActivity(intent);
					break;
				}
			}
		};
	}
	
	//设置提现密码的方法
	private void submit(){
		// The checks run in order and the first one that fails shows its toast and returns before
		// any request is made. The length check uses the trimmed text, so "12345" is rejected and
		// "123456" passes.
		if (securityInput.getText().toString().trim() == null || securityInput.getText().toString().trim().equals("")) {
			Toast.makeText(SetWithdrawalPassword.this,"请输入短信验证码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pedInput.getText().toString().trim() == null || pedInput.getText().toString().trim().equals("")) {
			Toast.makeText(SetWithdrawalPassword.this,"请输入提现密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pedInput.getText().toString().trim().length() < 6 || pedInput.getText().toString().trim().length() > 12) {
			Toast.makeText(SetWithdrawalPassword.this,"请输入格式正确的提现密码！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each thread owns one Message and sends it exactly once on every path: success, a non-"1"
		// status or success field, or any exception. Because of this the dialog is always
		// cancelled.
		setThread = new Thread(){
			Message msg = new Message();
			public void run(){
				try{
					// Only the password and the SMS code are URL-encoded as UTF-8. The device id,
					// token and phone number are appended exactly as stored.
					String returnDataCode = HttpRequest.sendPost(GlobalData.httpPre + "index.php/AndroidAg/agSetcashpwd", "device_id="+GlobalData.digest_deviceID+"&access_token="+GlobalData.token+"&cashpwd="+URLEncoder.encode(pedInput.getText().toString().trim(), "UTF-8")+"&phone="+PreferencesUtil.getStringByKey(SetWithdrawalPassword.this, "phone")+"&smscode="+URLEncoder.encode(securityInput.getText().toString().trim(), "UTF-8"));
					JSONObject object = new JSONObject(returnDataCode);
					String status = object.getString("status");
					// Success needs status "1" and then success "1". A missing key makes getString
					// throw a JSONException, which the catch below reports as SET_FAIL.
					if (status.equals("1")) {
						String success = object.getString("success");
						if (success.equals("1")) {
							msg.what = SET_SUCESS;
							setHandler.sendMessage(msg);
						}else {
							msg.what = SET_FAIL;
							setHandler.sendMessage(msg);
						}
					}
					else {
						msg.what = SET_FAIL;
						setHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
					msg.what = SET_FAIL;
					setHandler.sendMessage(msg);
				}

			}
		};
		// The dialog is shown after the thread starts. It is cancelable, so the user can dismiss
		// it before the reply arrives.
		setThread.start();
		waitDialog.setMessage("正在提交...");
		waitDialog.setCancelable(true);
		waitDialog.show();
	}
	
	//获取短信验证码的方法
	private void getSecutityCode(){
		
		if (CountDownUtils.isFinished) {
			// The countdown starts before the request is sent. Even a failed request therefore
			// keeps further requests blocked until isFinished turns true again.
			countDown.start();
			dynamicSecuritythread = new Thread(){
				Message msg = new Message();
				public void run(){
					try{
						String returnDataCode = HttpRequest.sendPost(GlobalData.httpPre + "index.php/AndroidAg/agSendsmscode", "phone="+PreferencesUtil.getStringByKey(SetWithdrawalPassword.this, "phone"));
						System.out.println("这里是获取验证码接口"+returnDataCode);
						returnMessage = returnDataCode;
						// The raw body is compared with "1". Any other body is treated as failure
						// and shown verbatim in the toast.
						if (returnDataCode.equals("1")) {//1代表获取短信验证码成功
							msg.what = SECURITYCODE_SUCESS;
							securityHandler.sendMessage(msg);
						}else {//其他代表获取失败
							msg.what = SECURITYCODE_FAIL;
							securityHandler.sendMessage(msg);
						}
					}catch (Exception e) {
						e.printStackTrace();
						returnMessage = "获取验证码失败！";
						msg.what = SECURITYCODE_FAIL;
						securityHandler.sendMessage(msg);
					}

				}
			};
			dynamicSecuritythread.start();
	}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.set_withdrawal_back:
			finish();
			break;
		case R.id.setwithdrawal_securityCode_btn:
			// isFinished is checked here and again inside getSecutityCode, so a click during the
			// countdown does nothing.
			if (CountDownUtils.isFinished) {
				getSecutityCode();
			}
			break;
		case R.id.set_withdrawal_pass_submit:
			submit();
			break;
		}
	}

}
