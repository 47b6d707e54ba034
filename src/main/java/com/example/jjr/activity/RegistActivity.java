/*
 * Runs a sign-up screen in two steps: the user requests an SMS code for a phone number, then
 * submits the phone, code, password and the invtcode text. Each request runs on its own Thread and
 * reports back by sending a Message to a Handler built on the UI thread. That Handler closes the
 * wait dialog, shows a toast and, after a successful sign-up, opens MainFrameActivity. The worker
 * threads share state with the UI through activity fields: the phone, code and password captured
 * in regist(), and returnMessage, which the code-request thread sets before it sends its result. A
 * successful sign-up stores the server's message as the token and stores the phone in preferences.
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

/**
 * class description: 注册页面<br>
 */
public class RegistActivity extends Activity implements View.OnClickListener {

	// 返回按钮
	private RelativeLayout backBtn;

	/**
	 * The workers read phonenumber and invtcode directly from these views while they build request
	 * bodies, so the values sent are whatever the fields hold at that moment.
	 */
	private EditText phonenumber, securityCodeInput, passwordInput,
			confirm_password, invtcode;
	// 免费验证
	private Button securityCodeBtn;

	/**
	 * Created with a total of 60 * 1000L = 60000 ms and a tick of 500 ms, showing on timer_text.
	 * The class-level CountDownUtils.isFinished flag decides whether a new code request may start.
	 */
	private CountDownUtils countDown; // 计时器
	// 完成按钮
	private Button registBtn;
	
	// 注册界面显示“提交”的进度条
	private ProgressDialog waitDialog;

	private Thread registThread; // 注册联网线程
	/**
	 * Written and parsed only inside registThread.
	 */
	private String returnData = ""; // 注册接口获取的数据

	private Thread dynamicSecuritythread; // 获取验证码联网线程
	/**
	 * Written and parsed only inside dynamicSecuritythread.
	 */
	private String returnDataCode = "";// 获取验证码接口获取的数据

	/**
	 * Trimmed copies of the inputs, taken on the UI thread in regist() before validation.
	 * registThread reads these copies rather than the views for phone, code and password.
	 */
	private String phonenumberText, securityCodeText, passwordText; // 获取EditText中的内容

	private TextView timer_text;

	// 注册的结果
	private static final int LOGIN_FAIL = 0;
	/**
	 * Result codes read by registHandler.
	 */
	private static final int LOGIN_SUCESS = 1;

	private static final int SECURITYCODE_FAIL = 2;
	/**
	 * Result codes read by securityHandler. They can share values with the sign-up codes because
	 * each handler only sees its own messages.
	 */
	private static final int SECURITYCODE_SUCESS = 3;

	// 验证码接口传回的message
	private String returnMessage;
	// 注册结果handler
	private Handler registHandler;

	private Handler securityHandler; // 验证码发送状态handler

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		initView();

		// 将当前activity添加到堆栈之中
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		registBtn = (Button) findViewById(R.id.regist_btn);
		registBtn.setOnClickListener(this);
		securityCodeBtn = (Button) findViewById(R.id.regist_securityCode_btn);
		securityCodeBtn.setOnClickListener(this);
		timer_text = (TextView) findViewById(R.id.regist_timer_text);

		invtcode = (EditText) findViewById(R.id.recommended_code);
		phonenumber = (EditText) findViewById(R.id.regist_phonenumber);
		securityCodeInput = (EditText) findViewById(R.id.regist_securityCode_input);
		passwordInput = (EditText) findViewById(R.id.regist_password);
		confirm_password = (EditText) findViewById(R.id.confirm_regist_password);

		backBtn = (RelativeLayout) findViewById(R.id.regist_activity_back);
		backBtn.setOnClickListener(this);

		waitDialog = new ProgressDialog(this);
		countDown = new CountDownUtils(60 * 1000L, 500L, timer_text, "获取验证码");

		// Both handlers are built here on the main thread, so new Handler() binds them to its
		// Looper. handleMessage therefore runs on the UI thread even though the messages come from
		// worker threads.
		initHandler();
	}

	private void initHandler() {
		securityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// getSecutityCode never shows the dialog, so this cancel only matters if a sign-up
				// dialog is up at the time.
				if (waitDialog != null && waitDialog.isShowing())
					waitDialog.cancel();
				switch (msg.what) {
				case SECURITYCODE_FAIL:
					// Shows the server's message. If parsing failed before returnMessage was set,
					// the toast shows whatever an earlier request left there.
					Toast.makeText(RegistActivity.this, returnMessage,
							Toast.LENGTH_LONG).show();
					break;
				case SECURITYCODE_SUCESS:
					Toast.makeText(RegistActivity.this, "验证码已发送至手机！",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		registHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (waitDialog != null && waitDialog.isShowing())
					waitDialog.cancel();
				switch (msg.what) {
				case LOGIN_SUCESS:
					Toast.makeText(RegistActivity.this, "注册成功！",
							Toast.LENGTH_LONG).show();
					// This activity is not finished here, so it stays on the back stack under
					// MainFrameActivity.
					Intent intent = new Intent(RegistActivity.this,
							MainFrameActivity.class);
					startActivity(intent);
					break;
				case LOGIN_FAIL:
					Toast.makeText(RegistActivity.this, "注册失败！",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}

	// 获取验证码
	private void getSecutityCode() {
		// 当输入框中的手机号合法进行接口获取验证码
		if (checkPhone(phonenumber.getText().toString().trim())) {
			// If a countdown is still running, nothing happens and no toast is shown.
			if (CountDownUtils.isFinished) {
				// The countdown starts before the request, so it also runs when the request later
				// fails.
				countDown.start();
				
				dynamicSecuritythread = new Thread() {
					// A single Message is created with each thread object, and every path through
					// run() sends it once.
					Message msg = new Message();

					@Override
					public void run() {
						try {
							// Sends the form body phone=<digits> with the phone read from the view
							// again and not URL-encoded. Example: "phone=13812345678".
							returnDataCode = HttpRequest
									.sendPost(
											GlobalData.httpPre
													+ "index.php/AndroidAg/agRegsmscode",
											"phone="
													+ phonenumber.getText()
															.toString()
															.trim());
							System.out.println("这里是获取验证码接口"
									+ returnDataCode);
							// The response must be JSON with string fields status and message. A
							// missing field throws and ends in the catch below as
							// SECURITYCODE_FAIL. Only status "1" counts as sent.
							JSONObject object = new JSONObject(returnDataCode);
							String status = object.getString("status");
							returnMessage = object.getString("message");
							if (status.equals("1")) {
								msg.what = SECURITYCODE_SUCESS;
								securityHandler.sendMessage(msg);
							} else {
								msg.what = SECURITYCODE_FAIL;
								securityHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = SECURITYCODE_FAIL;
							securityHandler.sendMessage(msg);
						}
					}
				};
				dynamicSecuritythread.start();
			}
		}

		else {
			Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
		}
	}

	// 注册接口
	public void regist() {

		// 获取EditText中的内容
		phonenumberText = phonenumber.getText().toString().trim();
		securityCodeText = securityCodeInput.getText().toString().trim();
		passwordText = passwordInput.getText().toString().trim();

		// 输入框中手机号码为空的情况
		if (phonenumberText.equals("") || phonenumberText == null) {
			Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_LONG).show();
		}
		// 输入框中手机号码不合法的情况
		else if (!checkPhone(phonenumberText)) {
			Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
		}
		// 填写的验证码为空
		else if (securityCodeText.equals("") || securityCodeText == null) {
			Toast.makeText(this, "请输入手机验证码！", Toast.LENGTH_LONG).show();
		}
		// 密码为空
		else if (passwordText.equals("") || passwordText == null) {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
		}
		// 两次的登录密码输入不一致
		else if (!passwordText.equals(confirm_password.getText().toString()
				.trim())) {
			Toast.makeText(this, "两次输入的登录密码不一致！", Toast.LENGTH_LONG).show();
		}
		// 成功的情况，进行接口联网
		else {
			registThread = new Thread() {
				Message msg = new Message(); // 创建message

				@Override
				public void run() {
					try {
						// 联网并返回数据
						returnData = HttpRequest
								.sendPost(
										GlobalData.httpPre
												+ "index.php/AndroidAg/doAgReg",
										"phone="
												+ phonenumberText
												+ "&smscode="
												+ URLEncoder.encode(securityCodeText, "UTF-8")
												+ "&password="
												+ URLEncoder.encode(passwordText, "UTF-8")
												+ "&device_id="
												+ GlobalData.digest_deviceID
												+"&invtcode="
												+ URLEncoder.encode(invtcode.getText().toString().trim(), "UTF-8"));
						// 返回数据中含有token，不打印
						System.out.println("这里是注册接口");
						// 解析返回的数据
						JSONObject josnObject = new JSONObject(returnData);
						// When status is "1", the message field holds the token that is stored
						// below.
						String status = josnObject.getString("status");
						String message = josnObject.getString("message");
						// 成功的情况
						if (status.equals("1")) {
							// 存储数据
							PreferencesUtil.putStringContent(
									RegistActivity.this, "token", message);
							PreferencesUtil.putStringContent(
									RegistActivity.this, "phone", phonenumberText);
							// The token is read back from preferences, so GlobalData.token matches
							// the stored value.
							GlobalData.token = PreferencesUtil.getStringByKey(
									RegistActivity.this, "token");
							msg.what = LOGIN_SUCESS;
							registHandler.sendMessage(msg);

						} else {
							msg.what = LOGIN_FAIL;
							registHandler.sendMessage(msg);
						}
					}
					// 发生异常的情况
					catch (Exception e) {
						e.printStackTrace();
						msg.what = LOGIN_FAIL;
						registHandler.sendMessage(msg);
					}
				} // 函数结束
			};
			// 启动线程
			registThread.start();
			// 显示进度条
			waitDialog.setMessage("正在注册，请等待...");
			// Cancelling the dialog does not stop registThread. Its result still reaches
			// registHandler and shows a toast.
			waitDialog.setCancelable(true);
			// Starting the thread before show() is fine: the handler's message is only processed
			// on the UI thread after this click handler returns, and by then the dialog is
			// showing.
			waitDialog.show();
		}
	}

	// 检测所输入的内容是否为合法的手机号
	public static boolean checkPhone(String phone) {
		// Accepts 11 digits: prefixes 130-159 or 170-189, then 8 digits.
		// "13812345678" and "17012345678" match, "12012345678" does not. A null phone throws.
		Pattern p = Pattern
				.compile("^(13[0-9]|14[0-9]|15[0-9]|153|15[6-9]|17[0-9]|18[0-9])\\d{8}$");
		// matches() needs the whole string to fit the pattern, so extra leading or trailing
		// characters fail.
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回按钮点击事件
		case R.id.regist_activity_back:
			finish();
			break;
		// 获取验证码点击事件
		case R.id.regist_securityCode_btn:
			// Clicks on the code button do nothing while a countdown is running.
			if (CountDownUtils.isFinished) {
				getSecutityCode();
			}
			break;
		// 完成点击事件
		case R.id.regist_btn:
			regist();
			break;
		}
	}

}
