/*
 * Second step of password recovery: it takes the phone and SMS code from the launching Intent and
 * lets the user set a new password. The password must be non-empty, 6 to 12 characters after
 * trimming, and equal to the confirmation. The phone, the encoded code and the encoded password
 * are then posted to the reset endpoint on a background thread. The thread reports one of three
 * result codes to findPasswordHandler, which closes the wait dialog, shows a toast and opens
 * MainActivity on success.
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
import android.widget.Toast;

import com.example.jjr.MainActivity;
import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FindPasswordNextActivity extends Activity implements View.OnClickListener {
	// 返回按钮
	private RelativeLayout backBtn;
	// 确定按钮
	private Button confirmBtn;
	// 密码输入框
	private EditText password;
	// 确认密码输入框
	private EditText confirmpassword;
	// 上一页面传来的手机号码
	private String phone;
	// 上一页面传来的验证码
	private String securityCode;
	// 找回密码线程
	private Thread findPasswordThread;	
	private ProgressDialog waitDialog;
	// 输入的密码
	String passwordText;

	/**
	 * Values for Message.what, set by the reset thread and matched in findPasswordHandler's
	 * switch.
	 */
	private final static int RESET_FAIL = 0;
	private final static int REAET_SUCESS = 1;
	private final static int RESET_FAILNET = 2;
	private Handler findPasswordHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findback_password_nextactivity);
		initView();
		// 添加Actity到堆栈
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化界面UI
	 */
	private void initView() {
		backBtn = (RelativeLayout) findViewById(R.id.findback_passwordnext_back);
		backBtn.setOnClickListener(this);
		password = (EditText) findViewById(R.id.findback_password_input);
		confirmpassword = (EditText) findViewById(R.id.findback_confirmpassword_input);
		confirmBtn = (Button) findViewById(R.id.findback_confirm_nutton);
		confirmBtn.setOnClickListener(this);
		// FindPasswordActivity always puts both keys. If the screen is started without extras,
		// getExtras returns null and the next line throws.
		Bundle bundle = getIntent().getExtras();
		phone = bundle.getString("phone");
		securityCode = bundle.getString("securitycode");

		waitDialog = new ProgressDialog(this);
		findPasswordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is closed first, whatever the result code.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case REAET_SUCESS:
					Toast.makeText(FindPasswordNextActivity.this, "成功找回密码！",
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(FindPasswordNextActivity.this,
							MainActivity.class);
					startActivity(intent);
					break;
				case RESET_FAIL:
					// The server's response text is not used here; every failure status shows the
					// same short message.
					Toast.makeText(FindPasswordNextActivity.this, "失败！",
							Toast.LENGTH_LONG).show();
					break;
				case RESET_FAILNET:
					Toast.makeText(FindPasswordNextActivity.this,
							"找回密码失败，请检查您的网络！", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 重置用户密码
	 */
	private void confirm() {
		passwordText = password.getText().toString().trim();
		String confirmpasswordText = confirmpassword.getText().toString()
				.trim();
		// 判断输入的密码是否符合要求，是否和确认密码一致
		if (passwordText != null && !"".equals(passwordText)) {
			// Length is counted after trimming: "abc12" (5) is rejected, while "abc123" (6) and
			// 12-character passwords pass, and 13 characters are rejected.
			if (!"".equals(passwordText) && passwordText.length() >= 6
					&& passwordText.length() <= 12) {
				// Both fields are compared after trimming, so "abc123 " and "abc123" count as
				// equal.
				if (confirmpasswordText.equals(passwordText)) {
					findPasswordThread = new Thread() {
						// A new Message for each confirm attempt, because each tap builds a new
						// thread.
						Message msg = new Message();

						@Override
						public void run() {
							try {
								// The phone is sent unencoded because the previous screen only
								// accepted digits; the code and the password are URL-encoded.
								String returnData = HttpRequest.sendPost(
										GlobalData.httpPre
												+ "index.php/AndroidAg/agFogetpwd",
										"phone=" + phone + "&smscode="
												+ URLEncoder.encode(securityCode, "UTF-8") + "&password="
												+ URLEncoder.encode(passwordText, "UTF-8"));
								System.out.println("这里是网络调试" + returnData);
								JSONObject object = new JSONObject(returnData);
								String status = object.getString("status");
								// Only "1" counts as success. A missing status key throws and is
								// reported as a network failure.
								if (status.equals("1")) {
									msg.what = REAET_SUCESS;
									findPasswordHandler.sendMessage(msg);
								} else {
									msg.what = RESET_FAIL;
									findPasswordHandler.sendMessage(msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
								msg.what = RESET_FAILNET;
								findPasswordHandler.sendMessage(msg);
							}

						}
					};
					findPasswordThread.start();
					// The handler's message cannot run before this method returns on the main
					// thread, so the dialog is already showing when the handler closes it.
					waitDialog.setMessage("正在找回密码...");
					waitDialog.setCancelable(true);
					waitDialog.show();
				} else {
					Toast.makeText(this, "两次密码输入不一致！", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this, "请输入正确格式的密码！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.findback_passwordnext_back:
			finish();
			break;
		case R.id.findback_confirm_nutton:
			confirm();
			break;
		default:
			break;
		}
	}

}
