/*
 * Loads the agent's message list from the server into a ListView, and separately asks the server
 * to mark messages as read. initView creates two main-thread Handlers and starts the read-marking
 * request first, then the list request, each on its own worker thread, and then shows a cancelable
 * wait dialog. Each worker posts a success or fail code to its own handler. The list handler
 * builds a new adapter over messageList, which the worker has already replaced. The back key and
 * the back button both open MainFrameActivity and finish this activity.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.adapter.MessageListAdapter;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.model.MessageModel;
import com.example.jjr.model.MessageModelParser;
import com.example.jjr.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @功能说明: 消息中心
 * 
 */
public class MessagesCenterActivity extends Activity implements View.OnClickListener
{
	//定义变量
	private Handler messageHandler = null;
	private Handler clearHandler = null;
	private Thread messageThread = null;
	private Thread clearThread = null;
	private static final int MESSAGE_FAIL = 0; 
	private static final int MESSAGE_SUCCESS = 1;
	/**
	 * These reuse 0 and 1 like MESSAGE_FAIL and MESSAGE_SUCCESS but go to a separate handler, so
	 * they never clash.
	 */
	private static final int CLEAR_FAIL = 0;
	private static final int CLEAR_SUCCESS = 1;
	/**
	 * Replaced wholesale by the worker thread on success, then read by messageHandler once the
	 * success message arrives.
	 */
	private List<MessageModel> messageList = new ArrayList<MessageModel>();
	private ProgressDialog waitDialog;
	private ListView mList;
	private RelativeLayout backBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceSate)
	{
		super.onCreate(savedInstanceSate);
		setContentView(R.layout.messages_center);
		// 初始化界面
		initView();
		// 加入退出程序的管理类
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * 界面初始化
	 */
	private void initView()
	{
		mList = (ListView) findViewById(R.id.message_list);
		waitDialog = new ProgressDialog(this);
		backBtn = (RelativeLayout)findViewById(R.id.message_center_back);
		backBtn.setOnClickListener(this);
		// Either result only closes the wait dialog if it is still showing. The list is not
		// touched, so the read-marking request can finish in any order relative to the list
		// request.
		clearHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (waitDialog != null && waitDialog.isShowing())
					waitDialog.cancel();
				switch (msg.what)
				{
					case CLEAR_FAIL:
						break;
					case CLEAR_SUCCESS:
						break;
				}
			}
		};
		// On success the whole adapter is rebuilt from messageList rather than updated in place.
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (waitDialog != null && waitDialog.isShowing())
					waitDialog.cancel();
				switch (msg.what)
				{
					case MESSAGE_FAIL:
						Toast.makeText(MessagesCenterActivity.this, "加载失败！", Toast.LENGTH_SHORT).show();
						break;
					case MESSAGE_SUCCESS:
						MessageListAdapter adapter = new MessageListAdapter(MessagesCenterActivity.this, messageList);
						mList.setAdapter(adapter);
						Toast.makeText(MessagesCenterActivity.this, "加载成功！", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		// The read-marking request starts before the list request. The two threads are
		// independent, so their replies may arrive in either order.
		clearMessage();
		messageThread = new Thread()
		{
			// A field initializer, so each thread object owns one Message, and run sends it once
			// along whichever branch it takes.
			Message msg = new Message();
			public void run()
			{
				try
				{
					String httpUrl = GlobalData.httpPre + "index.php/AndroidAg/agMessage";
					// Form-encoded body built from device_id and token read from preferences, the
					// same pair the read-marking request sends.
					String httpArg = "device_id=" + PreferencesUtil.getStringByKey(MessagesCenterActivity.this, "device_id")
							+ "&access_token=" + PreferencesUtil.getStringByKey(MessagesCenterActivity.this, "token");
					String returnDataCode = HttpRequest.sendPost(httpUrl, httpArg);
					// 解析返回的json数据
					JSONObject jo = new JSONObject(returnDataCode);
					// 读取数据
					String status = jo.getString("status");
					String success = jo.getString("success");
					// Success needs both "status" and "success" to equal "1". Every other path,
					// including a parse or network exception, reports MESSAGE_FAIL.
					if (status.equals("1"))
					{
						if (success.equals("1"))
						{
							// Assigned before sendMessage so the handler sees the parsed list when
							// it runs.
							messageList = MessageModelParser.getMessageModelBYParseJson(returnDataCode);
							msg.what = MESSAGE_SUCCESS;
							messageHandler.sendMessage(msg);
						}
						else
						{
							msg.what = MESSAGE_FAIL;
							messageHandler.sendMessage(msg);
						}
					}
					else
					{
						msg.what = MESSAGE_FAIL;
						messageHandler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					// 异常处理
					e.printStackTrace();
					msg.what = MESSAGE_FAIL;
					messageHandler.sendMessage(msg);
				}
			}
		};
		// 启动线程
		messageThread.start();
		// 显示wait内容
		waitDialog.setMessage("正在加载...");
		waitDialog.setCancelable(true);
		waitDialog.show();
	}
	
	/**
	 * 清空所有的消息提示
	 */
	private void clearMessage()
	{
		clearThread = new Thread()
		{
			Message msg = new Message();
			public void run()
			{
				try
				{
					// Same request shape and status and success checks as the list request, but it
					// only reports a code and parses no data.
					String httpUrl = GlobalData.httpPre + "index.php/AndroidAg/agReadmsg";
					String httpArg = "device_id=" + PreferencesUtil.getStringByKey(MessagesCenterActivity.this, "device_id")
							+ "&access_token=" + PreferencesUtil.getStringByKey(MessagesCenterActivity.this, "token");
					String returnDataCode = HttpRequest.sendPost(httpUrl, httpArg);
					// 解析返回的json数据
					JSONObject jo = new JSONObject(returnDataCode);
					// 读取数据
					String status = jo.getString("status");
					String success = jo.getString("success");
					if (status.equals("1"))
					{
						if (success.equals("1"))
						{
							msg.what = CLEAR_SUCCESS;
							clearHandler.sendMessage(msg);
						}
						else
						{
							msg.what = CLEAR_FAIL;
							clearHandler.sendMessage(msg);
						}
					}
					else
					{
						msg.what = CLEAR_FAIL;
						clearHandler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					// 异常处理
					e.printStackTrace();
					msg.what = CLEAR_FAIL;
					clearHandler.sendMessage(msg);
				}
			}
		};
		// 启动线程
		clearThread.start();
	}

	/**
	 * 返回键回到主界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// After finishing, the event still goes to the default handling by returning the
			// superclass result.
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent(MessagesCenterActivity.this, MainFrameActivity.class);
				startActivity(intent);
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 单击返回
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.message_center_back:
				Intent intent = new Intent(MessagesCenterActivity.this, MainFrameActivity.class);
				startActivity(intent);
				finish();
				break;	
		}
	}
	
}
