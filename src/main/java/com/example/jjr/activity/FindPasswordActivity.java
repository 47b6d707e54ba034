/*
 * First step of password recovery: the user enters a phone number, requests an SMS code and moves
 * on to FindPasswordNextActivity. This screen does not verify the code; it passes the phone and
 * the typed code in a Bundle, and the next screen sends them with the new password. The code
 * request follows the same steps as on the dynamic login screen: check the number, start the
 * countdown, post on a background thread and report failures through runOnUiThread.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends Activity implements View.OnClickListener {
	private Button submitBtn;  //提交按钮
	private RelativeLayout backBtn;
	private TextView timer_text;  //显示倒计时时间
	private CountDownUtils countDown;  //倒计时帮助类
	private EditText phoneNumber;   //手机号码输入框
	private EditText securityCode;   //验证码输入框
	private Button securityBtn;   //验证码按钮
	private Thread dynamicSecuritythread;  //获取验证码线程
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findback_password_activity);
		initView();
		//添加Activity到堆栈
		SysApplication.getInstance().addActivity(this);
	}
	/**
	 * 初始化界面元素
	 */
	private void initView() {
		submitBtn = (Button)findViewById(R.id.findpassword_submit_button);
		submitBtn.setOnClickListener(this);
		backBtn = (RelativeLayout)findViewById(R.id.findback_password_back);
		backBtn.setOnClickListener(this);
		timer_text = (TextView) findViewById(R.id.findbackpassword_timer_text);
		// The second argument is 5000 here, against 500 on the dynamic login screen.
		countDown = new CountDownUtils(60000, 5000, timer_text, "获取验证码");
		phoneNumber = (EditText)findViewById(R.id.findPassword_phone_input);
		securityCode = (EditText)findViewById(R.id.findpassword_securitycode);
		securityBtn = (Button)findViewById(R.id.findPassword_securitycode_btn);
		securityBtn.setOnClickListener(this);	
	}
	/**
	 * 发送网络请求，然后获取短信验证码
	 */
	private void getSecutityCode() {

		if (checkPhone(phoneNumber.getText().toString().trim())) {

			// isFinished is a static flag on CountDownUtils, so it is one value shared with every
			// other screen that uses the helper.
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
											+ phoneNumber.getText().toString()
													.trim());
							System.out.println("这里是动态网络调试" + returnData);
							//如果发送失败，提示信息。
							if(!returnData.equals("1")){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(FindPasswordActivity.this, returnData, Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							// The countdown and the toast touch views, so the failure handling is
							// posted to the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// cancel stops the timer; the direct onFinish call then does
									// whatever the helper does at its natural end.
									countDown.cancel();
									countDown.onFinish();
									Toast.makeText(FindPasswordActivity.this, "获取验证码失败！",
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
		// Same pattern as DynamicLoginActivity.checkPhone: a listed prefix plus 8 digits. For
		// example, "15912345678" and "18412345678" pass and "12012345678" fails.
		Pattern pattern = Pattern
				.compile("^(13[0-9]|14[0-9]|15[0-9]|153|15[6-9]|17[0-9]|18[0-9])\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.findback_password_back:
			finish();
			break;
		case R.id.findPassword_securitycode_btn:
			// During the countdown, taps are ignored here before any phone check.
			if(CountDownUtils.isFinished){
				getSecutityCode();
			}
			
			break;
		case R.id.findpassword_submit_button:
			//先检验是否填写正确的手机号码，再检验是否填写短信验证码
			if (checkPhone(phoneNumber.getText().toString().trim())) {
				// Only an empty code is rejected here. A wrong code is caught only when the next
				// screen's request fails.
				if(!securityCode.getText().toString().trim().equals("")&&securityCode.getText().toString().trim()!=null){
					Intent intent = new Intent(FindPasswordActivity.this,FindPasswordNextActivity.class);
					Bundle bundle = new Bundle();
					// The keys "phone" and "securitycode" must match the ones
					// FindPasswordNextActivity.initView reads.
					bundle.putString("phone", phoneNumber.getText().toString().trim());
					bundle.putString("securitycode", securityCode.getText().toString().trim());
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Toast.makeText(this, "请输入短信验证码！", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}
}
