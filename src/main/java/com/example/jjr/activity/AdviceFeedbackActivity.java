/*
 * Sends the user's feedback text. Tapping submit with text that is empty after trimming shows a
 * prompt. Otherwise a worker thread posts the device id, the token and the URL-encoded text to the
 * agSuggestion endpoint while a progress dialog is shown. The main-thread handler closes the
 * dialog, shows a toast and clears the input only on success. A reply counts as success only when
 * status and success are both "1"; a missing key or a network error counts as failure.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.example.jjr.util.PreferencesUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 反馈意见
 * 
 */
public class AdviceFeedbackActivity extends Activity implements View.OnClickListener {
	private RelativeLayout backBtn;
	private Button submit;
	private EditText edit;
	private ProgressDialog waitDialog;

	/** 提交成功 */
	private static final int SUBMIT_SUCCESS = 1;
	/** 提交失败 */
	private static final int SUBMIT_FAIL = 0;

	private Handler adviceHandler;
	private Thread adviceThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_feedback);
		backBtn = (RelativeLayout) findViewById(R.id.advice_feedback_back);
		backBtn.setOnClickListener(this);
		submit = (Button) findViewById(R.id.advice_submit_btn);
		submit.setOnClickListener(this);
		edit = (EditText) findViewById(R.id.advice_input);
		waitDialog = new ProgressDialog(this);

		// Created in onCreate on the main thread, so it may update edit and the dialog;
		// SUBMIT_FAIL falls through to default, which only breaks.
		adviceHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				switch (msg.what) {
				case SUBMIT_SUCCESS:
					Toast.makeText(AdviceFeedbackActivity.this, "提交成功！",
							Toast.LENGTH_SHORT).show();
					edit.setText("");
					break;
				case SUBMIT_FAIL:
					Toast.makeText(AdviceFeedbackActivity.this, "提交失败！",
							Toast.LENGTH_SHORT).show();
				default:
					break;
				}
			}
		};

		SysApplication.getInstance().addActivity(this);
	}

	private void submit() {
		// Whitespace-only input counts as empty: "   " trims to "" and shows the prompt without
		// sending anything.
		if (edit.getText().toString().trim() == null
				|| edit.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请您输入反馈意见！", Toast.LENGTH_SHORT).show();
		} else {
			adviceThread = new Thread() {
				Message msg = new Message();

				public void run() {
					try {
						// The text is read from the EditText again when the thread runs. It is
						// sent trimmed and URL-encoded as the "content" form field.
						String returnDataCode = HttpRequest.sendPost(GlobalData.httpPre+ "index.php/AndroidAg/agSuggestion",
										"device_id="+ PreferencesUtil.getStringByKey(AdviceFeedbackActivity.this,"device_id")
										+ "&access_token="+ PreferencesUtil.getStringByKey(AdviceFeedbackActivity.this,"token")
												+ "&content="
												+ URLEncoder.encode(edit.getText().toString().trim(), "UTF-8"));
						JSONObject object = new JSONObject(returnDataCode);
						String status = object.getString("status");
						// "success" is read only after status is "1"; if it is missing,
						// JSONException is caught below as SUBMIT_FAIL.
						if (status.equals("1")) {
							String success = object.getString("success");
							if (success.equals("1")) {
								msg.what = SUBMIT_SUCCESS;
								adviceHandler.sendMessage(msg);
							} else {
								msg.what = SUBMIT_FAIL;
								adviceHandler.sendMessage(msg);
							}
						} else {
							msg.what = SUBMIT_FAIL;
							adviceHandler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						msg.what = SUBMIT_FAIL;
						adviceHandler.sendMessage(msg);
					}
				}
			};
			// The handler shares this main thread, so it cannot run before submit returns and the
			// dialog has been shown.
			adviceThread.start();
			
			waitDialog.setMessage("正在提交...");
			// The dialog can be dismissed with back while the request runs; tapping submit again
			// then starts a second thread with its own request.
			waitDialog.setCancelable(true);
			waitDialog.show();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.advice_feedback_back:
			finish();
			break;
		case R.id.advice_submit_btn:
			submit();
			break;
		default:
			break;
		}
	}
}
