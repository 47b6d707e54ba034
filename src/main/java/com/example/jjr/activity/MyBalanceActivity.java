/*
 * Shows the agent's withdrawable balance and uses a toggle to switch between a list of balance
 * records and a withdrawal form. Each server call runs on its own Thread. The thread posts the
 * device id and token to an endpoint, parses the JSON reply, sets a what code and sends one
 * Message to a matching Handler. That Handler runs on the main thread, dismisses the shared
 * progress dialog and updates the screen. Results pass from worker to handler through fields:
 * modelList for records, and retrunMessage and dataMOdel for a withdrawal. A withdrawal also needs
 * the card held in the public statics chooseCardText and chooseBankID.
 */
package com.example.jjr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.jjr.R;
import com.example.jjr.adapter.BalanceListAdapter;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.BalanceListModel;
import com.example.jjr.model.BalanceModelParser;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.PreferencesUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/* 
 * @description：我的余额
 * */
public class MyBalanceActivity extends Activity implements View.OnClickListener {
	private ListView balance_detail_list;
	private Button addCardBtn;
	private List<String> data = new ArrayList<String>();
	private RelativeLayout backBtn;
	private ToggleButton toggleBtn;
	private LinearLayout withdrawal;
	/**
	 * Public and static so another screen can write the chosen card into it. cashapply treats text
	 * starting with "选择" as no card chosen, and the withdrawal success path copies this text as
	 * the bank extra.
	 */
	public static TextView chooseCardText;
	private EditText cashAmmount;
	private EditText cashPassword;
	private Button confirmBtn;
	private TextView balanceDetailText;
	private TextView withdrawalText;
	private ProgressDialog waitDialog;// 进度条
	private BalanceListAdapter adapter;// 适配器
	private List<BalanceListModel> modelList = new ArrayList<BalanceListModel>();// 数据源
	private TextView myBalanceMoney;// 我的可提现的余额
	private TextView forgetPassword;

	private Thread ifsetwithdrawalpedThread;// 服务器获取是否设置了提现密码的线程
	private Handler ifsetwithdrawalpedHandelr;// 服务器获取是否设置了提现密码的Handler
	private Thread cashApplyThread;// 提现申请的线程
	private Handler cashApplyHandler;// 提现申请的Handler
	private Thread balanceThread; // 余额明细提取线程
	private Handler balanceHandler;// 余额明细提取Handler
	/**
	 * Written by the withdrawal thread before it sends its message, then read by cashApplyHandler
	 * as the toast text.
	 */
	private String retrunMessage;// 接收下的提现申请的返回信息
	/**
	 * Holds the datalist object of a successful withdrawal reply. The handler copies its account,
	 * total, status and addtime into the next screen's extras.
	 */
	private JSONObject dataMOdel;// 接收申返回的服务器申请的数据

	public static String choosedBankName;
	/**
	 * Set outside this class and sent unchanged as bank_id in the withdrawal request.
	 */
	public static String chooseBankID;
	/**
	 * Message codes, in pairs: each Handler switches only on its own pair, so any other code falls
	 * to default and does nothing.
	 */
	private static final int CASH_FAIL = 0;
	private static final int CASH_SUCCESS = 1;
	private static final int DETAIL_FAIL = 2;
	private static final int DETAIL_SUCCESS = 3;
	private static final int PWD_FAIL = 4;
	private static final int PWD_SUCCESS = 5;
	private boolean ifhaveCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_activity);
		initView();
		SysApplication.getInstance().addActivity(this);// 添加到Activity栈中
	}

	@SuppressLint("HandlerLeak")
	private void initView() {
		balance_detail_list = (ListView) findViewById(R.id.balance_detail_list);
		withdrawal = (LinearLayout) findViewById(R.id.balance_withdrawal);
		balanceDetailText = (TextView) findViewById(R.id.balance_detail_text);
		withdrawalText = (TextView) findViewById(R.id.withdrawal_text);
		addCardBtn = (Button) findViewById(R.id.add_bankcard_btn);
		addCardBtn.setOnClickListener(this);
		forgetPassword = (TextView) findViewById(R.id.balance_forget_password);
		forgetPassword.setOnClickListener(this);
		backBtn = (RelativeLayout) findViewById(R.id.my_balance_back);
		chooseCardText = (TextView) findViewById(R.id.choose_card_text);
		chooseCardText.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		cashAmmount = (EditText) findViewById(R.id.cash_ammount);
		cashPassword = (EditText) findViewById(R.id.cash_password);
		confirmBtn = (Button) findViewById(R.id.confirm_cash_btn);
		confirmBtn.setOnClickListener(this);
		myBalanceMoney = (TextView) findViewById(R.id.mine_balance_money);
		// If the cached agent info has no money key, the exception is only logged and the label
		// keeps its layout text.
		try {
			myBalanceMoney.setText(GlobalData.agentInformation
					.getString("money"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// One dialog is shared by all requests, and every handler cancels it if it is still
		// showing when a result arrives.
		waitDialog = new ProgressDialog(this);

		balance_detail_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Only type "3" rows open the withdrawal detail; taps on other rows do
						// nothing. The row is read from the adapter, the list on screen.
						BalanceListModel item = (BalanceListModel) parent.getItemAtPosition(position);
						String cashid = item.cash_id;
						String type = item.type;
						if (type != null && type.equals("3")) {
							Intent intent = new Intent(MyBalanceActivity.this,
									WithdrawalActivity.class);

							Bundle bundle = new Bundle();
							bundle.putString("cashid", cashid);
							intent.putExtras(bundle);
							// Stores "detail" before opening WithdrawalActivity; the withdrawal
							// success path stores "withdrawal", so this key tells that screen
							// which way it was reached.
							PreferencesUtil.putStringContent("balanceflag",
									"detail");
							startActivity(intent);
						}
					}
				});
		// PWD_SUCCESS goes on to card binding. PWD_FAIL sends the user to set a withdrawal
		// password, and it also covers network and parse errors.
		ifsetwithdrawalpedHandelr = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (waitDialog != null) {
					if (waitDialog.isShowing()) {
						waitDialog.cancel();
					}
				}
				Intent intent;
				switch (msg.what) {
				case PWD_SUCCESS:
					Toast.makeText(MyBalanceActivity.this, "已设置提现密码！",
							Toast.LENGTH_SHORT).show();
					intent = new Intent(MyBalanceActivity.this,
							BindingCardActivity.class);
					startActivity(intent);
					break;
				case PWD_FAIL:
					Toast.makeText(MyBalanceActivity.this, "尚未设置提现密码，请设置！",
							Toast.LENGTH_SHORT).show();
					Intent setPwdIntent = new Intent(MyBalanceActivity.this,
							SetWithdrawalPassword.class);
					startActivity(setPwdIntent);
					break;
				default:
					break;
				}
			}

		};
		// On success it fills extras for WithdrawalActivity from dataMOdel and the card text,
		// refreshes MineFragment's balance and finishes this screen.
		cashApplyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (waitDialog != null) {
					if (waitDialog.isShowing()) {
						waitDialog.cancel();
					}
				}

				Intent intent;
				switch (msg.what) {
				// retrunMessage holds the server's text when the reply status is "1", else
				// the general failure text.
				case CASH_FAIL:
					Toast.makeText(MyBalanceActivity.this, retrunMessage,
							Toast.LENGTH_SHORT).show();
					break;
				case CASH_SUCCESS:
					Toast.makeText(MyBalanceActivity.this, retrunMessage,
							Toast.LENGTH_SHORT).show();
					intent = new Intent(MyBalanceActivity.this,
							WithdrawalActivity.class);
					Bundle bundle = new Bundle();
					// A missing key stops filling at that put; the extras already added and the
					// intent still go out.
					try {
						bundle.putString("account",
								dataMOdel.getString("account"));
						bundle.putString("money", dataMOdel.getString("total"));
						bundle.putString("status", dataMOdel.getString("status"));
						bundle .putString("addtime", dataMOdel.getString("addtime"));
						
					bundle.putString("bank",
								MyBalanceActivity.chooseCardText.getText()
										.toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtras(bundle);
					PreferencesUtil.putStringContent("balanceflag", "withdrawal");
					startActivity(intent);// 跳转到提现申请页面
					MineFragment.getInformation();// 在返回上一页后修改"我的"的页面余额的显示
					finish();// 退出此Activity
					break;
				default:
					break;
				}

			}
		};

		// Each success builds a fresh adapter over modelList. An empty or null list shows a toast
		// and leaves any earlier adapter on screen.
		balanceHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (waitDialog != null) {
					if (waitDialog.isShowing()) {
						waitDialog.cancel();
					}
				}
				switch (msg.what) {
				case DETAIL_FAIL:
					Toast.makeText(MyBalanceActivity.this, "加载失败！",
							Toast.LENGTH_SHORT).show();
					break;
				case DETAIL_SUCCESS:
					if (modelList != null && modelList.size() > 0) {
						adapter = new BalanceListAdapter(MyBalanceActivity.this,
								modelList);
						balance_detail_list.setAdapter(adapter);
					} else {
						Toast.makeText(MyBalanceActivity.this, "暂无数据！",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};

		// Records load once at start, and again each time the toggle switches to the detail side.
		balanceDetail();// 提取余额详情

		data.add("4-20*转账*2000");
		data.add("4-20*转账*2000");
		data.add("4-20*转账*2000");
		data.add("4-20*转账*2000");
		data.add("4-20*转账*2000");
		toggleBtn = (ToggleButton) findViewById(R.id.toggle_balance_change);
		toggleBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// The checked state shows the record list and reloads it; unchecked shows
						// the withdrawal form. The two label colours swap to mark the active side.
						if (toggleBtn.isChecked()) {// 余额明细
							balance_detail_list.setVisibility(View.VISIBLE);
							withdrawal.setVisibility(View.GONE);
							balanceDetailText.setTextColor(getResources()
									.getColor(R.color.white));
							withdrawalText.setTextColor(getResources().getColor(
									R.color.themegreen));
							balanceDetail();// 提取余额详情
						} else {
							balance_detail_list.setVisibility(View.GONE);
							balanceDetailText.setTextColor(getResources()
									.getColor(R.color.themegreen));
							withdrawal.setVisibility(View.VISIBLE);
							withdrawalText.setTextColor(getResources().getColor(
									R.color.white));
						}
					}
				});

	}

	/* 
	  	* @title:balanceDetail 
	  	* @description:余额明细 
	  	* @param:  
	  	* @return:void
	  	* @throws
	 */
	private void balanceDetail() {
		/* 和服务器交互，提取余额明细信息 */
		balanceThread = new Thread() {

			// One Message per thread object, and each path in run sends it exactly once, so each
			// request yields a single result.
			Message msg = new Message();

			// Success needs both status and success equal to "1"; any other value, a missing key,
			// or a request or JSON error gives DETAIL_FAIL.
			public void run() {
				String returnDataCode = "";
				try {

					String url = GlobalData.httpPre
							+ "index.php/AndroidAg/agMoneyDetail";
					String parames = "device_id="
							+ GlobalData.digest_deviceID
							+ "&access_token=" + GlobalData.token;
					returnDataCode = HttpRequest.sendPost(url, parames);
					JSONObject object = new JSONObject(returnDataCode);
					String status = object.getString("status");
					if (status.equals("1")) {
						String success = object.getString("success");
						if (success.equals("1")) {
							// modelList is replaced on the worker thread before the message is
							// sent, so the handler reads the new list.
							modelList = BalanceModelParser
									.getBalanceListModelBYParseJson(returnDataCode);

							msg.what = DETAIL_SUCCESS;
							balanceHandler.sendMessage(msg);

						} else {
							msg.what = DETAIL_FAIL;
							balanceHandler.sendMessage(msg);
						}

					} else {
						msg.what = DETAIL_FAIL;
						balanceHandler.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = DETAIL_FAIL;
					balanceHandler.sendMessage(msg);
				}
			}

		};
		// The handler runs on the main thread, which is busy in this method, so the result cannot
		// be handled before show is called.
		balanceThread.start();
		waitDialog.setMessage("正在加载...");
		// Back can dismiss the dialog, but the request keeps running and its result is still
		// handled.
		waitDialog.setCancelable(true);

		waitDialog.show();
	}

	/* 
	  	* @title:IfSetWithDrawalPwd 
	  	* @description:提现申请前判断是否设置了提现密码 
	  	* @param:  
	  	* @return:void
	  	* @throws
	 */
	private void IfSetWithDrawalPwd() {
		/* 服务器上和服务器交互，判断是否设置了提现密码 */
		ifsetwithdrawalpedThread = new Thread() {

			Message msg = new Message();

			public void run() {
				String returnDataCode = "";
				try {

					String url = GlobalData.httpPre
							+ "index.php/AndroidAg/authCashpwd";
					String parames = "device_id="
							+ GlobalData.digest_deviceID
							+ "&access_token=" + GlobalData.token;
					returnDataCode = HttpRequest.sendPost(url, parames);
					JSONObject object = new JSONObject(returnDataCode);
					String status = object.getString("status");
					// Both flags "1" mean a password is set; anything else, errors included, is
					// handled as not set.
					if (status.equals("1")) {
						String success = object.getString("success");
						if (success.equals("1")) {
							msg.what = PWD_SUCCESS;
							ifsetwithdrawalpedHandelr.sendMessage(msg);

						} else {
							msg.what = PWD_FAIL;
							ifsetwithdrawalpedHandelr.sendMessage(msg);
						}

					} else {
						msg.what = PWD_FAIL;
						ifsetwithdrawalpedHandelr.sendMessage(msg);
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = PWD_FAIL;
					ifsetwithdrawalpedHandelr.sendMessage(msg);
				}
			}

		};
		ifsetwithdrawalpedThread.start();

	}

	/* 
	  	* @title:cashapply 
	  	* @description:提现申请 
	  	* @param:  
	  	* @return:void
	  	* @throws
	 */
	private void cashapply() {
		/* 和服务器交互，提交提现申请 */
		if (!chooseCardText.getText().toString().trim().startsWith("选择")) {
			// The text is trimmed first, so a field holding only spaces counts as empty.
			if (cashAmmount.getText().toString().trim() != null
					&& !cashAmmount.getText().toString().trim().equals("")) {
				if (cashPassword.getText().toString().trim() != null
						&& !cashPassword.getText().toString().trim().equals("")) {
					cashApplyThread = new Thread() {

						Message msg = new Message();

						public void run() {
							String returnDataCode = "";
							try {

								String url = GlobalData.httpPre
										+ "index.php/AndroidAg/agWithdrawCash";
								// Amount and password are read from the fields on the worker
								// thread and sent URL-encoded; the amount gets no numeric check here.
								String parames = "device_id="
										+ GlobalData.digest_deviceID
										+ "&access_token="
										+ GlobalData.token
										+ "&cash="
										+ URLEncoder.encode(cashAmmount.getText().toString()
												.trim(), "UTF-8") + "&bank_id="
										+ chooseBankID + "&cashpwd="
										+ URLEncoder.encode(cashPassword.getText().toString().trim(), "UTF-8");
								returnDataCode = HttpRequest.sendPost(url,
										parames);
								JSONObject object = new JSONObject(
										returnDataCode);
								String status = object.getString("status");
								if (status.equals("1")) {
									String success = object
											.getString("success");
									retrunMessage = object.getString("message");
									if (success.equals("1")) {

										// If datalist is missing, getJSONObject throws and the
										// result becomes CASH_FAIL even though success was "1".
										dataMOdel = object
												.getJSONObject("datalist");
										msg.what = CASH_SUCCESS;
										// 向Handel发送消息
										cashApplyHandler.sendMessage(msg);

									} else {
										msg.what = CASH_FAIL;
										cashApplyHandler.sendMessage(msg);

									}

								} else {
									// A status other than "1", or any exception below, sets the
									// fixed failure text instead of a server message.
									retrunMessage = "提现失败！";
									msg.what = CASH_FAIL;
									cashApplyHandler.sendMessage(msg);
								}

							} catch (Exception e) {
								e.printStackTrace();
								retrunMessage = "提现失败！";
								msg.what = CASH_FAIL;
								cashApplyHandler.sendMessage(msg);

							}
						}

					};
					cashApplyThread.start();
					// As in balanceDetail, the dialog is shown after start, but the result is
					// handled only after this method returns.
					waitDialog.setMessage("正在处理...");
					waitDialog.setCancelable(true);

					waitDialog.show();
				} else {

					Toast.makeText(MyBalanceActivity.this, "请输入提现密码！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MyBalanceActivity.this, "请输入提现金额！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(MyBalanceActivity.this, "请选择银行卡！", Toast.LENGTH_SHORT)
					.show();

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_balance_back:
			finish();// 退出此Activity
			break;
		case R.id.choose_card_text:
			Intent intentcard = new Intent(MyBalanceActivity.this,
					ChooseCardActivity.class);
			startActivity(intentcard);// 选择银行卡
			break;
		case R.id.add_bankcard_btn:
			// "1" checks the withdrawal password before card binding, and "2" shows the
			// under-review notice. Any other value, including a missing key, shows the add-card
			// hint.
			String name_status = PreferencesUtil.getStringByKey(
					MyBalanceActivity.this, "name_status");
			if (name_status != null && name_status.equals("1")) {// 身份验证已经通过
				IfSetWithDrawalPwd();// 判断是否设置了提现密码

			} else if (name_status != null && name_status.equals("2")) {// 身份审核中
				Intent intent = new Intent(MyBalanceActivity.this,
						OnAuthHintActivity.class);
				startActivity(intent);
			} else {// 未添加银行卡
				Intent intent = new Intent(MyBalanceActivity.this,
						AddBankCardHintActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.balance_forget_password:
			Intent intent2 = new Intent(MyBalanceActivity.this,
					ForgetWithdrawalPwdActivity.class);
			startActivity(intent2);// 忘记提现密码页面

			break;

		case R.id.confirm_cash_btn:
			// Sends nothing unless a card, an amount and a password are all present.
			cashapply();

			break;
		default:
			break;
		}
	}
}
