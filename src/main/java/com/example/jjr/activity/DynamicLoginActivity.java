/*
 * Phone-number and SMS-code login screen. Tapping the code button checks the number, starts a
 * countdown and posts the number to the send-code endpoint on a background thread. Tapping login
 * posts the number, the URL-encoded code and GlobalData.digest_deviceID to the login endpoint on
 * another thread. That thread stores the response's message in the shared field message and sends
 * one of three result codes to loginHandler. On the main thread, the handler closes the wait
 * dialog; on success it saves token and phone to preferences, copies the token into
 * GlobalData.token and opens MainFrameActivity.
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
import com.example.jjr.util.PreferencesUtil;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DynamicLoginActivity extends Activity implements View.OnClickListener {
	private RelativeLayout backBtn; // 返回按钮
	private Button securityCodeBtn; // 获取验证码按钮
	private Button dynamiclogin; // 登录按钮
	private EditText phonenumber; // 手机号码
	private EditText securityCodeInput; // 验证码输入框
	private TextView dynamic_timer_text; // 倒计时时间
	private ProgressDialog waitDialog;
	private CountDownUtils countDown; // 倒计时帮助类
	private TextView error_message;
	private Thread loginThread;
	/**
	 * Written by the login thread and read by loginHandler afterwards. On failure it is the
	 * server's text shown in the toast; on success the same field is saved as the token.
	 */
	private String message = "";

	/**
	 * Values for Message.what, set by the login thread and matched in loginHandler's switch.
	 */
	private final static int LOGIN_FAIL = 0;
	private final static int LOGIN_SUCESS = 1;
	private final static int LOGIN_FAIL_NET = 2;
	private Handler loginHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_login);
		initView();
		// 添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化界面元素以及倒计时控件
	 */
	private void initView() {
		backBtn = (RelativeLayout) findViewById(R.id.dynamic_login_back);
		backBtn.setOnClickListener(this);

		securityCodeBtn = (Button) findViewById(R.id.dynamic_securitycode_btn);
		securityCodeBtn.setOnClickListener(this);

		dynamiclogin = (Button) findViewById(R.id.dynamic_login_button);
		dynamiclogin.setOnClickListener(this);

		phonenumber = (EditText) findViewById(R.id.dynamic_login_phonenumber);
		securityCodeInput = (EditText) findViewById(R.id.dynamic_login_securitycode);
		error_message = (TextView) findViewById(R.id.dynamic_error_message);
		dynamic_timer_text = (TextView) findViewById(R.id.dynamic_timer_text);
		// FindPasswordActivity builds the same helper with 5000 in place of 500 as the second
		// argument.
		countDown = new CountDownUtils(60000, 500, dynamic_timer_text, "获取验证码");
		waitDialog = new ProgressDialog(this);
		// Built on the main thread in onCreate, so handleMessage runs there; it is the only place
		// the login thread's result reaches the views.
		loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is closed before the switch, so it goes away for every result code,
				// including unknown ones.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case LOGIN_SUCESS:
					Toast.makeText(DynamicLoginActivity.this, "登录成功！", Toast.LENGTH_LONG)
							.show();
					// 保存短信登陆token值
					PreferencesUtil.putStringContent(DynamicLoginActivity.this,
							"token", message);
					PreferencesUtil.putStringContent(DynamicLoginActivity.this,
							"phone", phonenumber.getText().toString().trim());
					// Read back from preferences into GlobalData.token so that code elsewhere
					// reading the global sees the token just stored.
					GlobalData.token = PreferencesUtil.getStringByKey(
							DynamicLoginActivity.this, "token");
					Intent intent = new Intent(DynamicLoginActivity.this,
							MainFrameActivity.class);
					startActivity(intent);
					break;
				case LOGIN_FAIL:
					Toast.makeText(DynamicLoginActivity.this, message,
							Toast.LENGTH_LONG).show();
					break;
				case LOGIN_FAIL_NET:
					Toast.makeText(DynamicLoginActivity.this, "登录失败，请检查您的网络！",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
	}

	
	private void login() {
		// The phone format is checked before the code; each failed check shows its own toast and
		// sends no request.
		if (checkPhone(phonenumber.getText().toString().trim())) {
			if (!securityCodeInput.getText().toString().trim().equals("")) {

				loginThread = new Thread() {
					// Each tap on login builds a new thread and a new Message, so the Message sent
					// by one attempt is never sent again by a later one.
					Message msg = new Message();

					@Override
					public void run() {
						try {
							// The form body is built by hand; only smscode is URL-encoded, while
							// the phone has already matched the digits-only pattern.
							String returnData = HttpRequest.sendPost(
									GlobalData.httpPre
											+ "index.php/AndroidAg/doAgloginsms",
									"phone="
											+ phonenumber.getText().toString()
													.trim()
											+ "&smscode="
											+ URLEncoder.encode(securityCodeInput.getText()
													.toString().trim(), "UTF-8")
											+ "&device_id="
											+ GlobalData.digest_deviceID);

							JSONObject object = new JSONObject(returnData);
							String status = object.getString("status");
							// message is read before status is checked, so a failure toast shows
							// the server's own text. A missing key throws and ends in the catch
							// block.
							message = object.getString("message");
							// Only the string "1" counts as success; any other status, such as
							// "0", gives LOGIN_FAIL.
							if (status.equals("1")) {
								msg.what = LOGIN_SUCESS;
								loginHandler.sendMessage(msg);
							} else {
								msg.what = LOGIN_FAIL;
								loginHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							// Any exception ends here: a network error, a body that is not JSON or
							// a missing key. All of them are reported as a network failure.
							e.printStackTrace();
							msg.what = LOGIN_FAIL_NET;
							loginHandler.sendMessage(msg);
						}
					}
				};
				loginThread.start();
				// The handler's message is queued on the main thread and cannot run until this
				// method returns, so the dialog is showing before the handler tries to close it.
				waitDialog.setMessage("正在登录，请等待...");
				// Closing the dialog does not stop the thread; loginHandler still handles the
				// result when it arrives.
				waitDialog.setCancelable(true);
				waitDialog.show();
			} else {
				Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
		}
	}
	
	private Thread dynamicSecuritythread;

	/**
	 * 发送网络请求，然后获取短信验证码
	 */
	private void getSecutityCode() {

		if (checkPhone(phonenumber.getText().toString().trim())) {
			error_message.setVisibility(View.GONE);
			// isFinished is read through the class, so it is a single static value shared by every
			// user of CountDownUtils.
			if (CountDownUtils.isFinished) {
				// Started before the request so repeated taps cannot send another code. A failed
				// request stops it and says so.
				countDown.start();
				dynamicSecuritythread = new Thread() {

					@Override
					public void run() {
						try {
							final String returnData = HttpRequest.sendPost(
									GlobalData.httpPre
											+ "index.php/AndroidAg/agSendsmscode",
									"phone="
											+ phonenumber.getText().toString()
													.trim());
							System.out.println("这里是动态网络调试" + returnData);
							// 如果发送失败，提示信息。
							if (!returnData.equals("1")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(DynamicLoginActivity.this,
												returnData, Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The countdown and the toast touch views, so they are posted to the
							// main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									countDown.cancel();
									// onFinish is called directly after cancel, so whatever it
									// does at the natural end also happens now.
									countDown.onFinish();
									Toast.makeText(DynamicLoginActivity.this, "获取验证码失败！",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				};
				dynamicSecuritythread.start();
			}
		} else {
			Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 校验手机号码格式
	 * 
	 * @param phone
	 *            输入的号码
	 * @return 号码格式是否正确
	 */
	public static boolean checkPhone(String phone) {
		// Accepts 11 digits: a listed prefix plus 8 more. "13812345678" and "18112345678" pass;
		// "12012345678" fails because 120 is not listed.
		Pattern pattern = Pattern
				.compile("^(13[0-9]|14[0-9]|15[0-9]|153|15[6-9]|17[0-9]|18[0-9])\\d{8}$");
		// matches() needs the whole string to fit the pattern. A 12-digit input fails even if its
		// first 11 digits fit.
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.dynamic_login_back:
			finish();
			break;
		case R.id.dynamic_securitycode_btn:
			// A tap during the countdown does nothing at all, not even the phone check inside
			// getSecutityCode.
			if (CountDownUtils.isFinished) {
				getSecutityCode();
			}
			break;
		case R.id.dynamic_login_button:
			login();
			break;
		default:
			break;
		}
	}

}
