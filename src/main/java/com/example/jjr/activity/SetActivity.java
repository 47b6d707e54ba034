/*
 * Settings screen that opens ResetPasswordActivity and handles logout. The logout request runs on
 * a background Thread using GlobalData.digest_deviceID and GlobalData.token. exitHandler, on the
 * UI thread, shows the result and, on success, opens MainActivity and stores an empty "password"
 * preference. No dialog is shown and the button stays enabled, so each tap starts another request
 * thread.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.jjr.MainActivity;
import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.PreferencesUtil;

import org.json.JSONObject;

/**
 * class description: 设置界面<br>
 */
public class SetActivity extends Activity implements View.OnClickListener {
	// 返回按钮
	private RelativeLayout backBtn;

	// 修改密码
	private RelativeLayout resetPassword;

	// 退出按钮
	private Button exitBtn;

	// 联网线程
	private Thread exitThread;

	// 退出结果返回值
	private static final int EXIT_FAIL = 0;
	private static final int EXIT_SUCCESS = 1;

	// 退出结果handler
	private Handler exitHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		initView();

		// 将当前activity添加到堆栈之中
				SysApplication.getInstance().addActivity(this);
		
	}

	private void initView() {
		resetPassword = (RelativeLayout) findViewById(R.id.reset_passowrd_relativelayput);
		resetPassword.setOnClickListener(this);

		backBtn = (RelativeLayout) findViewById(R.id.mine_set_backbutton);
		backBtn.setOnClickListener(this);

		exitBtn = (Button) findViewById(R.id.mine_eixt_button);
		exitBtn.setOnClickListener(this);

		// Built on the main thread, so the toasts and startActivity run on the UI thread.
		exitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case EXIT_FAIL:
					Toast.makeText(SetActivity.this, "退出失败！", Toast.LENGTH_SHORT)
							.show();
					break;

				case EXIT_SUCCESS:
					Toast.makeText(SetActivity.this, "退出成功！", Toast.LENGTH_SHORT)
							.show();

					// This activity is not finished before MainActivity opens.
					Intent intent = new Intent(SetActivity.this,
							MainActivity.class);
					startActivity(intent);

					// 清除保存的密码，回到登录界面
					PreferencesUtil.putStringContent("password", "");
					break;
				}
			}
		};
	}

	private void exit() {
		
		// A new thread with its own Message is created for each call, and each path in run() sends
		// that Message once.
		exitThread = new Thread() {
			// 创建message
			Message msg = new Message();

			@Override
			public void run() {
				try {
					// 联网并返回数据
					String returnDataCode = HttpRequest.sendPost(
							GlobalData.httpPre
									+ "index.php/AndroidAg/ag_login_out",
							"device_id=" + GlobalData.digest_deviceID
									+ "&access_token=" + GlobalData.token);
					// 解析返回的数据
					JSONObject josnObject = new JSONObject(returnDataCode);
					// Only status "1" counts as a successful logout. A missing status field or a
					// request error ends as EXIT_FAIL.
					if (josnObject.getString("status").equals("1")) {

						msg.what = EXIT_SUCCESS;
						exitHandler.sendMessage(msg);
					} else {
						msg.what = EXIT_FAIL;
						exitHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = EXIT_FAIL;
					exitHandler.sendMessage(msg);
				}
			}
		};
		// 启动线程
		exitThread.start();

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回按钮点击事件
		case R.id.mine_set_backbutton:
			this.finish();
			break;
		// Opens the password change screen on top of this one and leaves this one on the back
		// stack.
		case R.id.reset_passowrd_relativelayput:
			Intent intent = new Intent(this, ResetPasswordActivity.class);
			startActivity(intent);
			break;
		// 退出点击按钮
		case R.id.mine_eixt_button:
			exit();
			break;
		}
	}

}
