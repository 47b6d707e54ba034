/*
 * Lists the agent's bank cards so that one can be picked for the balance screen. onCreate creates
 * the Handler first. initView then starts a worker thread that fetches the card list, parses it
 * into modelList and reports GET_SUCCESS or GET_FAIL. On success the Handler, running on the main
 * thread, binds a CardListAdapter to the list. Tapping an item copies that card's id and bank name
 * into MyBalanceActivity's static fields, recolours its text and closes this screen.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

public class ChooseCardActivity extends Activity implements View.OnClickListener
{
	private final static int GET_FAIL = 0x00;
	private final static int GET_SUCCESS = 0x01;

	private RelativeLayout backBtn;
	private ListView cardList;
	private CardListAdapter adapter;
	private List<String> data = new ArrayList<String>();
	private Handler getCardListHandler;
	private Thread getCardListThread;
	/**
	 * Written by the worker thread and read on the main thread; it stays null until a successful
	 * fetch, which is also the only time the list gets an adapter.
	 */
	private List<BankCardModel> modelList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_card_activity);
		// initHandler must run before initView, because initView starts the thread that sends to
		// getCardListHandler.
		initHandler();
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initHandler()
	{
		getCardListHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case GET_SUCCESS:
					adapter = new CardListAdapter(ChooseCardActivity.this,
							modelList);
					cardList.setAdapter(adapter);
					break;
				case GET_FAIL:
					Toast.makeText(ChooseCardActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			};
		};
	}

	private void initView()
	{
		cardList = (ListView) findViewById(R.id.choosebank_card_list);
		backBtn = (RelativeLayout) findViewById(R.id.choose_card_back);
		backBtn.setOnClickListener(this);
		getCardListThread = new Thread()
		{
			Message msg = new Message();

			public void run()
			{
				try
				{
					// Any exception thrown here, whether from the request, the JSON or the parser,
					// is caught below and reported as GET_FAIL.
					String returnDataCode = HttpRequest.sendPost(
							GlobalData.httpPre + "index.php/AndroidAg/agBank",
							"device_id=" + GlobalData.digest_deviceID
									+ "&access_token=" + GlobalData.token);
					JSONObject object = new JSONObject(returnDataCode);
					if (object.getString("status").equals("1"))
					{
						// If status is "1" but success is not, the load fails as any other failure.
						if (object.getString("success").equals("1"))
						{
							modelList = BankCardModelParser
									.getCardListModelBYParseJson(returnDataCode);
							msg.what = GET_SUCCESS;
							getCardListHandler.sendMessage(msg);
						}
						else
						{
							msg.what = GET_FAIL;
							getCardListHandler.sendMessage(msg);
						}
					}
					else
					{
						msg.what = GET_FAIL;
						getCardListHandler.sendMessage(msg);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					msg.what = GET_FAIL;
					getCardListHandler.sendMessage(msg);
				}
			};
		};
		getCardListThread.start();

		cardList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// position indexes modelList directly, which holds because the adapter was built
				// from this same list; items can only be tapped after GET_SUCCESS, when both are
				// set.
				MyBalanceActivity.chooseBankID = modelList.get(position).id;
				MyBalanceActivity.chooseCardText.setText(modelList
						.get(position).bank);
				MyBalanceActivity.chooseCardText
						.setTextColor(getResources().getColor(R.color.black));
				finish();
			}
		});
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.choose_card_back:
			finish();
			break;
		default:
			break;
		}
	}
}
