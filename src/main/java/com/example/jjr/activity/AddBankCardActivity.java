/*
 * Shows the agent's bank cards. onCreate builds the main-thread handler first, then initView wires
 * the back and add buttons and starts a worker thread that posts device_id and access_token from
 * GlobalData to the agBank endpoint. When the JSON reply has status and success both equal to "1",
 * the thread parses it into modelList and sends GET_SUCCESS. The handler then binds a new
 * CardListAdapter over that list; any other outcome shows a failure toast. The add button opens
 * SetWithdrawalPassword.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.adapter.CardListAdapter;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.BankCardModel;
import com.example.jjr.model.BankCardModelParser;
import com.example.jjr.model.GlobalData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑银行卡
 * 
 */
public class AddBankCardActivity extends Activity implements View.OnClickListener {
	private CardListAdapter adapter;
	private ListView cardList;
	private RelativeLayout backBtn;
	private RelativeLayout addCard;
	private List<String> data = new ArrayList<String>();
	/**
	 * Written by the worker thread just before GET_SUCCESS is sent, and read by the handler on the
	 * main thread; the message itself carries no payload.
	 */
	private List<BankCardModel> modelList;

	private static final int GET_SUCCESS = 1;  
	private static final int GET_FAIL = 0;

	private Handler getCardListHandler;
	private Thread getCardListThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card_activity);
		// Must run before initView, because initView starts the thread that sends to
		// getCardListHandler.
		initHandler();
		initView();
		SysApplication.getInstance().addActivity(this);
	}
	
	private void initHandler(){
		// Created on the main thread in onCreate, so handleMessage runs there and may touch
		// cardList.
		getCardListHandler=new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch (msg.what) {
				case GET_FAIL:
					Toast.makeText(AddBankCardActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
					break;
				case GET_SUCCESS:
					adapter = new CardListAdapter(AddBankCardActivity.this, modelList);
					cardList.setAdapter(adapter);
				default:
					break;
				}
			}
		};
		
	}

	private void initView() {
		backBtn = (RelativeLayout) findViewById(R.id.add_card_back);
		backBtn.setOnClickListener(this);
		cardList = (ListView) findViewById(R.id.bank_card_list);
		addCard = (RelativeLayout) findViewById(R.id.add_card_button);
		addCard.setOnClickListener(this);

		getCardListThread = new Thread() {
			// Created once per thread object; each path through run sends it exactly once.
			Message msg = new Message();

			public void run() {
				try {
					String returnDataCode = HttpRequest.sendPost(GlobalData.httpPre+ "index.php/AndroidAg/agBank",
							"device_id="+ GlobalData.digest_deviceID + "&access_token=" + GlobalData.token);
					JSONObject object = new JSONObject(returnDataCode);
					// A missing "status" or "success" key throws JSONException, which the catch
					// below reports as GET_FAIL; "success" is only read when status is "1".
					String status = object.getString("status");
					if (status.equals("1")) {
						String success = object.getString("success");
						if (success.equals("1")) {
							modelList = BankCardModelParser.getCardListModelBYParseJson(returnDataCode);
							msg.what = GET_SUCCESS;
							getCardListHandler.sendMessage(msg);
						} else {
							msg.what = GET_FAIL;
							getCardListHandler.sendMessage(msg);
						}
					} else {
						msg.what = GET_FAIL;
						getCardListHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = GET_FAIL;
					getCardListHandler.sendMessage(msg);
				}
			}
		};
		getCardListThread.start();

		data.add("中国工商银行*3333");
		data.add("中国工商银行*3333");
		data.add("中国工商银行*3333");
		data.add("中国工商银行*3333");
		data.add("中国工商银行*3333");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_card_back:
				finish();
			break;
		case R.id.add_card_button:
			Intent intent = new Intent(AddBankCardActivity.this,
					SetWithdrawalPassword.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
