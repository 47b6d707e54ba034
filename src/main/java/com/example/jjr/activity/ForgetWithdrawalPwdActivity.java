/*
 * Lets the user reset the withdrawal password for the phone number saved in preferences, by first
 * asking the server for an SMS code and then posting that code with the new password. Button
 * clicks go through onClick to getSecutityCode or confirm, and each starts a background thread
 * that does an HTTP POST. The code request reports back through runOnUiThread. The reset request
 * sends a Message to findbackPwdHandler, which closes the wait dialog and shows the result. The
 * static CountDownUtils.isFinished flag and the shared countDown object gate code requests, so
 * only one can start while a countdown runs.
 */
package com.example.jjr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.example.jjr.util.PreferencesUtil;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 提现密钥找回界面
 * ****/
@SuppressLint("HandlerLeak")
public class ForgetWithdrawalPwdActivity extends Activity implements
		OnClickListener {
	// 返回按钮
	private RelativeLayout backBtn;
	// 点击倒计时的界面
	private CountDownUtils countDown;
	//验证码文本
	private EditText securityCode;
	//验证码按钮
	private Button securityBtn;
	// 默认显示手机号码
	private TextView phoneDefault;
	// 新密钥
	private EditText newPwdinput;
	// 确认新密钥
	private EditText confirmnewPwdinput;
	//确定按钮
	private Button confirmBtn;
	// 重置成功
	private static final int REAET_SUCESS = 1;
	// 请求失败
	private static final int RESET_FAIL = 0;
	/**
	 * Sent when the reset request throws, whether from the network or an unparsable reply;
	 * RESET_FAIL means the server did answer, with a status other than "1".
	 */
	private static final int RESET_FAILNET = 2;
	// 提示框
	private ProgressDialog waitDialog;
	// 重置密钥
	private Handler findbackPwdHandler;
	/**
	 * A new thread is built on every confirm that passes all checks; it is not reused.
	 */
	private Thread findbackPwdThread;
	//获取动态验证码接口
	private Thread dynamicSecuritythread;
	// 点击倒计时的界面
	private TextView timer_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.forget_withdrawal_password);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		// 确定按钮
		confirmBtn = (Button) findViewById(R.id.forgetwithdrawal_confirm_button);
		confirmBtn.setOnClickListener(this);
		//返回按钮
		backBtn = (RelativeLayout) findViewById(R.id.forgetwithdrawal_password_back);
		backBtn.setOnClickListener(this);
		// 点击倒计时
		timer_text = (TextView) findViewById(R.id.forgetwithdrawal_timer_text);
		// Built once and shared by every code request; the failure path in getSecutityCode cancels
		// it and ends it by hand.
		countDown = new CountDownUtils(60000, 5000, timer_text, "获取验证码");
		//验证文本
		securityCode=(EditText)this.findViewById(R.id.forgetwithdrawal_securitycode);
		//验证按钮
		securityBtn = (Button) this.findViewById(R.id.forgetwithdrawal_securitycode_btn);
		securityBtn.setOnClickListener(this);
		//默认手机号码
		phoneDefault = (TextView) findViewById(R.id.forgetwithdrawal_phone_default);
		// The number comes only from preferences and is what checkPhone validates in
		// getSecutityCode and confirm, so the user cannot request a code for a typed-in number.
		phoneDefault.setText(PreferencesUtil.getStringByKey(this,
				"phone"));
		// 新密钥
		newPwdinput = (EditText) findViewById(R.id.forgetwithdrawal_password_input);
		// 确认新密钥
		confirmnewPwdinput = (EditText) findViewById(R.id.forgetwithdrawal_confirmpassword_input);
		// Created once here; confirm shows it after starting the reset thread, and the handler
		// cancels it when any result arrives.
		waitDialog = new ProgressDialog(this);
		// The handler is created on the main thread in initView, so handleMessage runs there,
		// which the Toast and dialog calls need.
		findbackPwdHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is cancelable, so the user may already have dismissed it before the
				// reply arrives.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case REAET_SUCESS:
					Toast.makeText(ForgetWithdrawalPwdActivity.this, "成功找回密码！",
							Toast.LENGTH_LONG).show();
					// The screen closes only on success; both failure cases leave it open so the
					// user can try again.
					ForgetWithdrawalPwdActivity.this.finish();
					break;
				case RESET_FAIL:
					Toast.makeText(ForgetWithdrawalPwdActivity.this, "失败！",
							Toast.LENGTH_LONG).show();
					break;
				case RESET_FAILNET:
					Toast.makeText(ForgetWithdrawalPwdActivity.this,
							"找回密码失败，请检查您的网络！", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			};
		};

	}
	//点击获取验证码
	private void getSecutityCode(){
		// Validates the displayed number before any countdown or request starts; an invalid number
		// only shows a toast.
		if (checkPhone(phoneDefault.getText().toString().trim())) {
			
			if (CountDownUtils.isFinished) {
				// The countdown starts before the request is sent, so taps made while the request
				// is still running are already blocked.
				countDown.start();
				dynamicSecuritythread = new Thread() {
					public void run() {
						String returnData;
						try {
							String url = GlobalData.httpPre + "index.php/AndroidAg/agSendsmscode";
							// The phone is read from preferences again here rather than from the
							// TextView, and is sent without URL-encoding.
							String data = "phone=" + PreferencesUtil.getStringByKey(ForgetWithdrawalPwdActivity.this, "phone");
							returnData = HttpRequest.sendPost(url, data);
							System.out.println("这里是动态网络调试"+returnData);
							// A reply of exactly "1" means the code was sent. Any other reply is
							// shown to the user as it is. A failed request stops the countdown and
							// says so.
							if (!returnData.equals("1")) {
								// Copied to a final local so the anonymous Runnable can capture
								// it.
								final String message = returnData;
								// Toast 只能在主线程中显示
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ForgetWithdrawalPwdActivity.this, message,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// cancel stops the countdown, and onFinish is called by hand
									// so its end-of-countdown work runs at once and the code
									// button can be used again.
									countDown.cancel();
									countDown.onFinish();
									Toast.makeText(ForgetWithdrawalPwdActivity.this, "获取验证码失败！",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					};
				};
				dynamicSecuritythread.start();
			}
		} else {
			Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
		}
		
		
	}
	// 手机号码格式的判断,自己的格式
	public static boolean checkPhone(String phoneNum) {
		// The number must be 11 digits: one of the listed 3-digit prefixes followed by 8 digits.
		// For example, "13812345678" and "17012345678" match and "12012345678" does not.
		Pattern p = Pattern
				.compile("^(13[0-9]|14[0-9]|15[0-9]|153|15[6-9]|17[0-9]|18[0-9])\\d{8}$");
		// The pattern is compiled again on every call.
		Matcher m = p.matcher(phoneNum);
		return m.matches();
	}

	// 确定重置提现密码
	private void confirm() {
		// Checks run in this order: a non-empty saved phone, a valid displayed phone, a non-empty
		// code, a non-empty new password, a non-empty confirmation, then whether the two passwords
		// match. The first check that fails shows its toast and nothing is sent.
		if (PreferencesUtil
				.getStringByKey(ForgetWithdrawalPwdActivity.this, "phone") != null
				&& !PreferencesUtil
				.getStringByKey(ForgetWithdrawalPwdActivity.this, "phone").equals("")) {
			if (checkPhone(phoneDefault.getText().toString().trim())) {
				// trim() returns a String, so in practice only the emptiness test decides here.
				if (securityCode.getText().toString().trim()!=null&&!securityCode.getText().toString().trim().equals("")) {
					if (newPwdinput.getText().toString().trim() != null
							&& !newPwdinput.getText().toString().trim()
									.equals("")) {
						if (confirmnewPwdinput.getText().toString().trim() != null
								&& !confirmnewPwdinput.getText().toString()
										.trim().equals("")) {
							// Both inputs are compared after trimming, so " abc12" and "abc12"
							// count as the same password.
							if (confirmnewPwdinput
									.getText()
									.toString()
									.trim()
									.equals(newPwdinput.getText().toString()
											.trim())) {
								// The Message is created with the thread object, and each run
								// sends exactly one of the three result codes with it.
								findbackPwdThread = new Thread() {
									Message msg = new Message();

									public void run() {
										try {
											String url = GlobalData.httpPre
													+ "index.php/AndroidAg/agFogetCashpwd";
											// device_id, token and phone go out as stored in
											// preferences; only the SMS code and the new password
											// are URL-encoded as UTF-8.
											String data = "device_id="
													+ PreferencesUtil.getStringByKey(
															ForgetWithdrawalPwdActivity.this, "device_id")
													+ "&access_token=" 
													+ PreferencesUtil.getStringByKey(
															ForgetWithdrawalPwdActivity.this, "token")
													+ "&phone="
													+ PreferencesUtil.getStringByKey(ForgetWithdrawalPwdActivity.this,
																"phone")
													+ "&smscode="
													+ URLEncoder.encode(securityCode.getText().toString().trim(), "UTF-8")
													+"&cashpwd="
													+URLEncoder.encode(newPwdinput.getText().toString().trim(), "UTF-8");
											String returnData = HttpRequest
													.sendPost(url, data);
											System.out.println("这里是网络调试"
													+ returnData);
											// The reply must be JSON with a "status" key; a parse
											// error or a missing key ends in the catch block and
											// is reported as RESET_FAILNET.
											JSONObject jsonObject = new JSONObject(
													returnData);
											if (jsonObject
													.getString("status")
													.equals("1")) {
												msg.what = REAET_SUCESS;
												findbackPwdHandler
														.sendMessage(msg);
											} else {
												msg.what = RESET_FAIL;
												findbackPwdHandler
														.sendMessage(msg);
											}
										} catch (Exception e) {
											e.printStackTrace();
											msg.what = RESET_FAILNET;
											findbackPwdHandler.sendMessage(msg);
										}
									};
								};
								// The thread starts before the dialog is shown, but the handler
								// only runs on the main thread after confirm returns, so the
								// dialog is already showing when the result is handled.
								findbackPwdThread.start();
								waitDialog.setMessage("正在重置提现密码...");
								waitDialog.setCancelable(true);
								waitDialog.show();
							} else {
								// The same prompt is used for a mismatch as for an empty
								// confirmation field.
								Toast.makeText(this, "请确认新的提现密码！", Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(this, "请确认新的提现密码！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "请输入新的提现密码！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "请输入验证号码！", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
			}

		} else {
			// Reached when no phone number is saved in preferences.
			Toast.makeText(this, "手机号码有误！", Toast.LENGTH_SHORT).show();
		}

	}

	// 按钮点击事件处理
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回按钮
		case R.id.forgetwithdrawal_password_back:
			this.finish();
			break;
		//获取验证码
		case R.id.forgetwithdrawal_securitycode_btn:
			// Taps on the code button are ignored while a countdown is running.
			if (CountDownUtils.isFinished) {
				getSecutityCode();
			}
			break;
		// 确定按钮
		case R.id.forgetwithdrawal_confirm_button:
			confirm();
			break;
		default:
			break;
		}
	}

}
