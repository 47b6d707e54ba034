/*
 * Changes a logged-in user's password. After local checks on the three fields, a background thread
 * posts the old and new passwords, along with the device_id and token read from preferences.
 * resetHandler, on the UI thread, closes the wait dialog and shows a toast. On success it also
 * opens MainActivity and stores an empty "password" preference. A change counts as successful only
 * when both the status and success fields are "1".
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
import com.example.jjr.util.PreferencesUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * class description: 修改密码界面<br>
 */
public class ResetPasswordActivity extends Activity implements View.OnClickListener {

	// 返回按钮
	private  RelativeLayout backBtn;
	// 新密码，原密码，确认新密码编辑框
	private EditText oldPwd;
	/**
	 * Read again on the worker thread when the request body is built.
	 */
	private EditText newPwd;
	private EditText confirmNewPwd;
	// 修改密码按钮
	private Button resetBtn;
	// 联网线程
	private Thread resetThread;
	// 修改密码联网等待对话框
	private ProgressDialog waitDialog;

	// 修改密码结果返回值
	private static final int RESET_FAIL = 0;
	private static final int RESET_SUCCESS = 1;
	
	// 修改密码结果handler
	private Handler resetHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		initView();
		
		// 将当前activity添加到堆栈之中
		SysApplication.getInstance().addActivity(this);
		
	}
	
	private void initView()
	{
		backBtn = (RelativeLayout) findViewById(R.id.reset_password_back);
		backBtn.setOnClickListener(this);
		
		oldPwd= (EditText) findViewById(R.id.reset_old);
		newPwd= (EditText) findViewById(R.id.reset_new);
		confirmNewPwd=(EditText)findViewById(R.id.reset_confirmnew);
		
		resetBtn=(Button) findViewById(R.id.modify_password_button);
		resetBtn.setOnClickListener(this);
		
		waitDialog=new ProgressDialog(this);
		
		// Built on the main thread, so messages from resetThread are handled on the UI thread.
		resetHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(waitDialog != null && waitDialog.isShowing())
					waitDialog.cancel();
					
				switch(msg.what)
				{
				case RESET_FAIL:
					Toast.makeText(ResetPasswordActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
					break;
				
				case RESET_SUCCESS:
					Toast.makeText(ResetPasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
					
					// This activity is not finished, so it stays under MainActivity on the back
					// stack. The empty "password" preference is written after the new activity has
					// been started.
					Intent intent = new Intent(ResetPasswordActivity.this,MainActivity.class);
					startActivity(intent);
					
					// 清除保存的密码
					PreferencesUtil.putStringContent("password","");
					break;
				}
			}
		};
	}
	
	private void resetPwd()
	{
		//原密码为空的情况
		if(oldPwd.getText().toString().trim() == null||oldPwd.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请输入原密码！",Toast.LENGTH_SHORT).show();
		}
		// 新密码为空的情况
		else if(newPwd.getText().toString().trim() == null||newPwd.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请输入新密码！",Toast.LENGTH_SHORT).show();
		}
		// 确认新密码为空的情况
		else if(confirmNewPwd.getText().toString().trim() == null||confirmNewPwd.getText().toString().trim().equals(""))
		{
			Toast.makeText(this, "请确认新密码！",Toast.LENGTH_SHORT).show();
		}
		// 确认新密码错误的情况
		else if(!confirmNewPwd.getText().toString().trim().equals(newPwd.getText().toString().trim()))
		{
			Toast.makeText(this, "两次新密码输入不一致！",Toast.LENGTH_SHORT).show();
		}
		// 以上条件都满足的情况下，进行接口联网
		else
		{
			resetThread = new Thread()
			{
			    // 创建message
				Message msg = new Message();
				@Override
				public void run() {
					try
					{
						// 联网并返回数据
						String returnDataCode = HttpRequest.sendPost(
								GlobalData.httpPre + "index.php/AndroidAg/agResetpwd",
								"device_id=" +PreferencesUtil.getStringByKey(ResetPasswordActivity.this, "device_id") + 
								"&access_token=" +PreferencesUtil.getStringByKey(ResetPasswordActivity.this, "token")+ 
								"&pwd="+URLEncoder.encode(oldPwd.getText().toString().trim(), "UTF-8")+
								"&newpwd="+URLEncoder.encode(newPwd.getText().toString().trim(), "UTF-8"));
						// 解析返回的数据
						JSONObject josnObject = new JSONObject(returnDataCode);
						// Two checks in a row: for example {"status":"1","success":"0"} leads to
						// RESET_FAIL. A response with status "1" but no success field throws and
						// also ends as RESET_FAIL.
						if (josnObject.getString("status").equals("1")) {
							// 如果success值为1表示修改成功
							if(josnObject.getString("success").equals("1"))
							{
								msg.what = RESET_SUCCESS;
								resetHandler.sendMessage(msg);
							}
							else
							{
								msg.what = RESET_FAIL;
								resetHandler.sendMessage(msg);
							}
						} else {
							msg.what = RESET_FAIL;
							resetHandler.sendMessage(msg);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						msg.what = RESET_FAIL;
						resetHandler.sendMessage(msg);
					}
				}
			};
			// 启动线程
			resetThread.start();
			// 显示进度条
			waitDialog.setMessage("正在认证...");
			// Cancelling the dialog does not stop resetThread; its result still reaches
			// resetHandler.
			waitDialog.setCancelable(true);
			waitDialog.show();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId())
		{
		// 返回按钮点击事件
		case R.id.reset_password_back:
			this.finish();
			break;
		// 修改密码按钮点击事件
		case R.id.modify_password_button:
			resetPwd();
			break;
		}
	}

}
