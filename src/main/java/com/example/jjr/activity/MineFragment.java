/*
 * Shows the agent's "mine" page, with name, balance, an unread-message icon, and rows that open
 * other screens. onCreateView inflates the layout once and caches it. On later calls it detaches
 * the cached view from its old parent so the same view can be returned again. initView binds the
 * views, assigns the static handler and calls the static getInformation. That method posts to the
 * server on a worker thread, stores the returned "datalist" object in GlobalData.agentInformation,
 * and signals the handler. The handler fills the views from that shared object, saves name_status
 * to preferences, and on first login may open an authentication hint screen.
 */
package com.example.jjr.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jjr.R;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener
{
	private View contentView = null;
	/**
	 * Static, like the handler and thread, so getInformation, being static, always reports to the
	 * handler and dialog set up by the most recent initView call.
	 */
	private static ProgressDialog waitDialog;
	private Thread initThread ;
	private RelativeLayout advice_feedback;
	private RelativeLayout set;
	private RelativeLayout myBalance;
	private RelativeLayout yaoqianshu;
	private RelativeLayout inviteColleagues;
	private TextView mineName;
	private TextView myBalanceText;
	private ImageView personalImage;
	private Button ifMessage;
	private String status;
	private RelativeLayout messages;
     /**
      * The worker posts these codes to getInformationHandler. Only INFORMATION_SUCCESS changes any
      * view.
      */
     private static final int INFORMATION_SUCCESS = 1;
     private static final int INFORMATION_FAIL = 0;
     private static Thread getInformationThread;
	// 定义handler
	private static Handler getInformationHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. Removing it from its previous parent avoids
		// adding one view to two parents.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.regist_noname_activity,
					null);
			initView(contentView);
		} else {
			ViewGroup group = (ViewGroup) contentView.getParent();
			if (group != null) {
				group.removeView(contentView);
			}
		}
		return contentView;
	}

	private void initView(View view)
	{
		advice_feedback = (RelativeLayout)view.findViewById(R.id.mine_advice_feedback);	
		set = (RelativeLayout)view.findViewById(R.id.mine_reset_password);
		advice_feedback.setOnClickListener(MineFragment.this);
		set.setOnClickListener(MineFragment.this);
		myBalance = (RelativeLayout)view.findViewById(R.id.my_balance_relativelayout);
		myBalance.setOnClickListener(MineFragment.this);
		yaoqianshu = (RelativeLayout)view.findViewById(R.id.my_yaoqianshu);
		yaoqianshu.setOnClickListener(MineFragment.this);
		inviteColleagues = (RelativeLayout)view.findViewById(R.id.mine_invite_colleagues);
		inviteColleagues.setOnClickListener(MineFragment.this);
		mineName = (TextView)view.findViewById(R.id.mine_name);
		myBalanceText = (TextView)view.findViewById(R.id.mine_mybalance);
		personalImage = (ImageView)view.findViewById(R.id.personal_information);
		personalImage.setOnClickListener(MineFragment.this);
		messages = (RelativeLayout)view.findViewById(R.id.mine_messages);
		messages.setOnClickListener(MineFragment.this);
		ifMessage = (Button)view.findViewById(R.id.mine_ifmessages);
		waitDialog = new ProgressDialog(getActivity());
		// 获取信息的handler
		getInformationHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The dialog is closed before the switch, so it closes on both success and
				// failure.
				if (MineFragment.waitDialog.isShowing())
					MineFragment.waitDialog.cancel();
				super.handleMessage(msg);
				switch (msg.what)
				{
					case INFORMATION_SUCCESS:
						try
						{	
							// Name is shown only when name_status is "1" or "2". A value that is
							// empty or the literal text "null" gets a fixed placeholder instead.
							// For other statuses the label keeps its current text.
							if(GlobalData.agentInformation.getString("name_status")!=null){
								if(GlobalData.agentInformation.getString("name_status").equals("2")||GlobalData.agentInformation.getString("name_status").equals("1")){
									if(GlobalData.agentInformation.getString("name") != null&&!GlobalData.agentInformation.getString("name").equals("")&&!GlobalData.agentInformation.getString("name").equals("null")){
										mineName.setText(GlobalData.agentInformation.getString("name"));									
									}else{
										mineName.setText("没有姓名");										
									}
								}								
							}
							    // Integer.parseInt expects a decimal string. For example, "3"
							    // selects icon_havenews, while "0" selects icon_letter.
							    if(GlobalData.agentInformation.getString("unreadmsg")!=null&&Integer.parseInt(GlobalData.agentInformation.getString("unreadmsg"))>0){
							    	ifMessage.setBackgroundResource(R.drawable.icon_havenews);
							    }else{
							    	ifMessage.setBackgroundResource(R.drawable.icon_letter);
							    }
								myBalanceText.setText("￥"+GlobalData.agentInformation.getString("money"));
								// Caching name_status here lets other screens read it from
								// preferences without another request.
								PreferencesUtil.putStringContent("name_status", GlobalData.agentInformation.getString("name_status"));						
								// Only while GlobalData.isFirstLoginin is set, "0" or "3" opens
								// AgentAuthHintActivity and "2" opens OnAuthHintActivity. Each
								// clears the flag so the hint appears once. Any other status
								// leaves the flag set for a later call.
								if(GlobalData.isFirstLoginin&&GlobalData.agentInformation.getString("name_status")!=null&&GlobalData.agentInformation.getString("name_status").equals("0")){
									Intent intent = new Intent(getActivity(), AgentAuthHintActivity.class);
									startActivity(intent);
									GlobalData.isFirstLoginin = false;	
								}else if(GlobalData.isFirstLoginin&&GlobalData.agentInformation.getString("name_status")!=null&&GlobalData.agentInformation.getString("name_status").equals("2")){
									Intent intent = new Intent(getActivity(), OnAuthHintActivity.class);
									startActivity(intent);
									GlobalData.isFirstLoginin = false;	
								}else if(GlobalData.isFirstLoginin&&GlobalData.agentInformation.getString("name_status")!=null&&GlobalData.agentInformation.getString("name_status").equals("3")){
									Intent intent = new Intent(getActivity(), AgentAuthHintActivity.class);
									startActivity(intent);
									GlobalData.isFirstLoginin = false;	
								}						
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						break;
					case INFORMATION_FAIL:
						
						break;
				}
			}
		};
        getInformation();
	}

	
	/**
	 * 获取个人信息
	 */
	public static void getInformation()
	{
		// Unlike the message center, the device id and token come from GlobalData fields rather
		// than preferences.
		getInformationThread = new Thread()
		{
			Message msg = new Message();
			public void run()
			{
				try
				{
					String httpUrl = GlobalData.httpPre + "index.php/AndroidAg/agMyapp";
					String httpArg = "device_id=" + GlobalData.digest_deviceID
							+ "&access_token=" + GlobalData.token;
					String returnDataCode = HttpRequest.sendPost(httpUrl, httpArg);
					// 解析返回的json数据
					JSONObject jo = new JSONObject(returnDataCode);
					// 读取数据
					String statusCode = jo.getString("status");
					// success is read only once status equals "1". Any other status, a parse error
					// or a network exception reports INFORMATION_FAIL.
					if (statusCode.equals("1"))
					{	
						String successCode = jo.getString("success");
						if (successCode.equals("1"))
						{
							// Stored in the shared static before posting, so the handler on the
							// main thread reads the new data.
							GlobalData.agentInformation = jo.getJSONObject("datalist");
							msg.what = INFORMATION_SUCCESS;
							getInformationHandler.sendMessage(msg);
						}
						else
						{
							msg.what = INFORMATION_FAIL;
							getInformationHandler.sendMessage(msg);
						}
					}
					else
					{
						msg.what = INFORMATION_FAIL;
						getInformationHandler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					// 异常处理
					e.printStackTrace();
					msg.what = INFORMATION_FAIL;
					getInformationHandler.sendMessage(msg);
				}
			}
		};
		// 启动线程
		getInformationThread.start();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Only this row also finishes the host activity. The message center's own back handling
		// reopens MainFrameActivity.
		case R.id.mine_messages:{
			Intent intent_message = new Intent(getActivity(), MessagesCenterActivity.class);
			startActivity(intent_message);
			getActivity().finish();
			break;
		}
		case R.id.personal_information:{
			Intent intent_agent = new Intent(getActivity(), AuthenticationAgentActivity.class);
			startActivity(intent_agent);
			break;
		}
		case R.id.my_balance_relativelayout:{
			Intent intent_balance = new Intent(getActivity(), MyBalanceActivity.class);
			startActivity(intent_balance);
			break;
		}
		case R.id.my_yaoqianshu:{
			Intent intent_yaoqianshu = new Intent(getActivity(), ShakeActivity.class);
			startActivity(intent_yaoqianshu);
			break;
		}
		case R.id.mine_invite_colleagues:{
			Intent intent_invite = new Intent(getActivity(), InviteColleaguesActivity.class);
			startActivity(intent_invite);
			break;
		}
		case R.id.mine_advice_feedback:
			Intent intent = new Intent(getActivity(), AdviceFeedbackActivity.class);
			startActivity(intent);
			break;
		
		case R.id.mine_reset_password:
			Intent intent_reset = new Intent(getActivity(),SetActivity.class);
			startActivity(intent_reset);
			break;
		}		
	}
}
