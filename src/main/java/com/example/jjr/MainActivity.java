/*
 * Login screen. On start it stores an MD5 digest of the telephony device id in GlobalData and
 * preferences, and fills in any saved phone and password. When the user taps login, login() checks
 * the input and posts the credentials on a worker thread. The worker only sets returnMessage and
 * sends one result code to loginHandler, which runs on the UI thread. On success the handler saves
 * phone, password and the returned message as the token, then opens MainFrameActivity. Other taps
 * open the registration, dynamic-login or password-recovery screens, and Back asks for
 * confirmation before exiting the whole app through SysApplication.
 */
package com.example.jjr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jjr.activity.DynamicLoginActivity;
import com.example.jjr.activity.FindPasswordActivity;
import com.example.jjr.activity.MainFrameActivity;
import com.example.jjr.activity.RegistActivity;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.Md5digest;
import com.example.jjr.util.PreferencesUtil;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	private EditText loginPhone, loginPassword;
	private Button loginBtn;
	private TextView forgetPassword, registNow, dynamicLogin;

	/**
	 * Result codes carried in Message.what from the login thread to loginHandler, whose switch
	 * matches on these values.
	 */
	private static final int LOGIN_SUCESS = 1;
	private static final int LOGIN_FAIL = 0;
	private static final int LOGIN_FAILNET = 2;

	/**
	 * Trimmed input captured by login(); the worker builds its request from these and the success
	 * branch saves them.
	 */
	private String phone, password;

	private Thread loginThread;
	private Handler loginHandler;
	private ProgressDialog waitDialog;
	/**
	 * Written by the worker from the response's "message" field; the handler shows it as the
	 * failure text, or saves it as the token on success.
	 */
	private String returnMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();

		// Registering with SysApplication lets exit() from the Back dialog close this screen
		// together with the others.
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		// 初始化设备id
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The id is read first because the digest and the saved "device_id" preference are both
		// derived from it; the login request sends the digest, not the raw id.
		GlobalData.device_id = tm.getDeviceId();
		GlobalData.digest_deviceID = Md5digest.md5(GlobalData.device_id);
		PreferencesUtil.putStringContent(MainActivity.this, "device_id",
				GlobalData.digest_deviceID);

		loginPhone = (EditText) findViewById(R.id.login_phonenumber);
		loginPassword = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);

		forgetPassword = (TextView) findViewById(R.id.main_forget_password);
		forgetPassword.setOnClickListener(this);
		registNow = (TextView) findViewById(R.id.main_registnow);
		registNow.setOnClickListener(this);
		dynamicLogin=(TextView) findViewById(R.id.main_dynamic_login);
		dynamicLogin.setOnClickListener(this);

		waitDialog = new ProgressDialog(this);
		// 自动将手机号及密码填入
		if (PreferencesUtil.getStringByKey(this, "phone") != null
				&& !PreferencesUtil.getStringByKey(this, "phone").equals("")) {
			loginPhone.setText(PreferencesUtil.getStringByKey(this, "phone"));

		}
		if (PreferencesUtil.getStringByKey(this, "password") != null
				&& !PreferencesUtil.getStringByKey(this, "password").equals("")) {
			loginPassword.setText(PreferencesUtil.getStringByKey(this,
					"password"));

		}
		// Created on the main thread, so handleMessage runs on the UI thread; the worker thread
		// posts here instead of touching views itself.
		loginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Closing the wait dialog before the switch means it goes away whatever the result
				// code.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case LOGIN_FAIL:
					// The server's message is shown when one came back; otherwise a generic
					// failure text is used.
					if (returnMessage == null || returnMessage.equals("")) {
						Toast.makeText(MainActivity.this, "登录失败！",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MainActivity.this, returnMessage,
								Toast.LENGTH_LONG).show();
					}

					break;
				case LOGIN_SUCESS:
					Toast.makeText(MainActivity.this, "登录成功！",
							Toast.LENGTH_SHORT).show();
					PreferencesUtil.putStringContent(MainActivity.this,
							"phone", phone);
					PreferencesUtil.putStringContent(MainActivity.this,
							"password", password);
					// On success the response "message" is treated as the access token; it is
					// stored and then read back into GlobalData.token for later screens.
					PreferencesUtil.putStringContent(MainActivity.this, "token",
							returnMessage);
					GlobalData.token = PreferencesUtil
							.getStringByKey(MainActivity.this, "token");
					Intent intent = new Intent(MainActivity.this,
							MainFrameActivity.class);
					startActivity(intent);
					break;
				case LOGIN_FAILNET:
					Toast.makeText(MainActivity.this, "登录失败，请检查您的网络！",
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};

	}

	// 检查手机号的格式是否正确
	public static boolean checkPhone(String phone) {
		// The whole string must be 11 digits beginning with 13, 14, 15, 17 or 18. For example,
		// "13812345678" matches, "12812345678" fails on its prefix, and "1381234567" fails because
		// it has only ten digits.
		Pattern pattern = Pattern
				.compile("^(13[0-9]|14[0-9]|15[0-9]|153|15[6-9]|17[0-9]|18[0-9])\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}

	/**
	 * The checks run in this order: empty phone, phone format, empty password, then password
	 * length from 6 to 12. The first failure shows a centred toast and no request is sent. Because
	 * the input is trimmed, a password of spaces counts as empty, and a five-character password
	 * such as "abc12" stops at the length check.
	 */
	public void login() {
		phone = loginPhone.getText().toString().trim();
		password = loginPassword.getText().toString().trim();
		// 判断手机号码是否为空，是否正确
		if (phone == null || "".equals(phone)) {
			Toast toast = Toast.makeText(this, "请输入您的手机号码！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
		} else if (!checkPhone(phone)) {
			Toast toast = Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
		} else if (password == null || "".equals(password)) {
			Toast toast = Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
		} else {
			// 判断密码是否符合要求
			if ("".equals(password) || password.length() < 6
					|| password.length() > 12) {
				Toast toast = Toast.makeText(this, "密码格式不符合要求！",
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 120);
				toast.show();
			} else {
				PreferencesUtil.putStringContent("phone", phone);
				PreferencesUtil.putStringContent("password", password);

				// The thread sends exactly one Message, held in its own field, to loginHandler.
				// The password is URL-encoded as UTF-8, and the phone has already passed
				// checkPhone, so it holds only digits.
				loginThread = new Thread() {
					Message msg = new Message();

					public void run() {
						try {
							String returnData = HttpRequest
									.sendPost(
											GlobalData.httpPre
													+ "index.php/AndroidAg/doAgLogin",
											"keywords=" + phone + "&password="
													+ URLEncoder.encode(password, "UTF-8") + "&device_id="
													+ GlobalData.digest_deviceID);

							JSONObject object = new JSONObject(returnData);
							String status = object.getString("status");
							returnMessage = object.getString("message");
							// Only a status of "1" counts as success; any other status gives
							// LOGIN_FAIL, and the toast shows returnMessage.
							if (status.equals("1")) {
								msg.what = LOGIN_SUCESS;
								loginHandler.sendMessage(msg);
							} else {
								msg.what = LOGIN_FAIL;
								loginHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = LOGIN_FAILNET;
							loginHandler.sendMessage(msg);
						}
					}
				};
				loginThread.start();
				waitDialog.setMessage("正在登录，请等待...");
				// The dialog is cancelable, so the user can dismiss it; the request keeps running
				// and its result still reaches the handler.
				waitDialog.setCancelable(true);
				waitDialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录
		case R.id.login_btn:
			login();
			break;
		// 立即注册
		case R.id.main_registnow:
			Intent intentregist = new Intent(MainActivity.this,
					RegistActivity.class);
			startActivity(intentregist);
			break;
		//手机动态登录
		case R.id.main_dynamic_login:
		    Intent intentdynamic=new Intent(MainActivity.this,DynamicLoginActivity.class);
		    startActivity(intentdynamic);
		    break;
		//忘记密码	
		case R.id.main_forget_password:
			Intent intent = new Intent(MainActivity.this,
					FindPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back opens a confirmation dialog and returns true, so the system does not close the
		// screen. Only the positive button finishes this activity and calls exit(); other keys
		// fall through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this).setTitle("温馨提示：")
					.setMessage("您确定退出程序吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 退出方法
									MainActivity.this.finish();
									SysApplication.getInstance().exit();
								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
			// 已处理返回键，不再交给系统关闭界面
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
