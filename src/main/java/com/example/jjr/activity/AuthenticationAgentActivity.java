/*
 * Collects an agent's real name and, on submit, posts it with the device digest and session token
 * to the agAuth endpoint on a worker thread. The worker hands the outcome to a main-thread
 * Handler. That Handler either opens AuthDoneHintActivity and closes this screen, or toasts a
 * failure. The photo and bank card rows only open AddUploadImageActivity and AddBankCardActivity.
 * initView must run before any click, because submit() and the Handler use the dialog, input and
 * Handler it sets up.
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

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 经纪人认证：真实姓名、身份照片、银行卡，提交后等待审核
 */
public class AuthenticationAgentActivity extends Activity implements View.OnClickListener {
	/**
	 * Values of Message.what that the worker thread passes to authHandler.
	 */
	private static final int AUTH_FAIL = 0;
	private static final int AUTH_SUCCESS = 1;

	private EditText nameInput;
	private ProgressDialog waitDialog;
	private Handler authHandler;
	private Thread authThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication_agent_activity);
		initView();
		// Registered so that SysApplication.exit() can finish this screen along with the others.
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		RelativeLayout backBtn = (RelativeLayout) findViewById(R.id.auth_agent_back);
		backBtn.setOnClickListener(this);
		RelativeLayout photos = (RelativeLayout) findViewById(R.id.auth_agent_photos);
		photos.setOnClickListener(this);
		RelativeLayout cards = (RelativeLayout) findViewById(R.id.auth_agent_cards);
		cards.setOnClickListener(this);
		Button submit = (Button) findViewById(R.id.auth_agent_submit);
		submit.setOnClickListener(this);
		nameInput = (EditText) findViewById(R.id.auth_agent_name);
		waitDialog = new ProgressDialog(this);
		// Built on the main thread during onCreate, so handleMessage runs there and may start
		// activities and show toasts.
		authHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The dialog is cancelable, so the user may have dismissed it before the reply
				// arrives; the reply is still handled.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case AUTH_SUCCESS:
					startActivity(new Intent(AuthenticationAgentActivity.this,
							AuthDoneHintActivity.class));
					finish();
					break;
				case AUTH_FAIL:
					Toast.makeText(AuthenticationAgentActivity.this, "提交失败！",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void submit() {
		final String name = nameInput.getText().toString().trim();
		// Blank or spaces-only input stops here: no request is sent and no dialog is shown.
		if (name.equals("")) {
			Toast.makeText(this, "请输入真实姓名！", Toast.LENGTH_SHORT).show();
			return;
		}
		authThread = new Thread() {
			Message msg = new Message();

			public void run() {
				try {
					// sendPost writes params as given, so the free-text name is URL-encoded here;
					// otherwise a name with & or + would split the form field or change it.
					String returnDataCode = HttpRequest.sendPost(GlobalData.httpPre
							+ "index.php/AndroidAg/agAuth", "device_id="
							+ GlobalData.digest_deviceID + "&access_token="
							+ GlobalData.token + "&name=" + URLEncoder.encode(name, "UTF-8"));
					JSONObject object = new JSONObject(returnDataCode);
					// Both fields must equal "1". Any other value, a missing key, bad JSON, or a
					// network or HTTP failure ends in AUTH_FAIL.
					if (object.getString("status").equals("1")
							&& object.getString("success").equals("1")) {
						msg.what = AUTH_SUCCESS;
					} else {
						msg.what = AUTH_FAIL;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = AUTH_FAIL;
				}
				authHandler.sendMessage(msg);
			}
		};
		authThread.start();
		// The dialog is shown after the thread starts; the Handler closes it when the outcome
		// arrives.
		waitDialog.setMessage("正在提交...");
		waitDialog.setCancelable(true);
		waitDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_agent_back:
			finish();
			break;
		case R.id.auth_agent_photos:
			startActivity(new Intent(this, AddUploadImageActivity.class));
			break;
		case R.id.auth_agent_cards:
			startActivity(new Intent(this, AddBankCardActivity.class));
			break;
		case R.id.auth_agent_submit:
			submit();
			break;
		}
	}
}
