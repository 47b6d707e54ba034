/*
 * Collects bank-card details for the current agent and submits them to the server to bind the
 * card. onCreate builds the views and a main-thread Handler. Tapping the bind view runs bind(),
 * which validates the form in a fixed order, then posts the fields from a worker thread while a
 * progress dialog is shown. The worker reports BIND_SUCCESS or BIND_FAIL to the Handler, which
 * closes the dialog and either finishes the activity or shows a failure toast. The bank and the
 * area are picked in separate screens started from onClick, so bind() needs openBankChoosed and
 * the area text filled first.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingCardActivity extends Activity implements View.OnClickListener
{
	/**
	 * Message codes that the worker thread puts in msg.what and the Handler switches on; the
	 * Handler ignores any other value.
	 */
	private final static int BIND_FAIL = 0x00;
	private final static int BIND_SUCCESS = 0x01;

	private EditText name, cardNumder, cardbranch;
	/**
	 * Public static, so these views can be reached from any class without an instance; they refer
	 * to whichever instance's layout ran initView most recently.
	 */
	public static TextView openBank, cardArea;
	private TextView binding, bindingName;
	private RelativeLayout backBtn;
	private ProgressDialog waitDialog;
	private Handler bindHandler;
	private Thread bindThread;
	/**
	 * Set by OpenBank and cleared when the form opens. bind() will not send anything until it
	 * holds a non-empty value.
	 */
	public static String openBankChoosed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_card_activity);
		initView();
		SysApplication.getInstance().addActivity(this); // 管理界面的接口
	}

	private void initView()
	{
		backBtn = (RelativeLayout) findViewById(R.id.binding_card_back);
		backBtn.setOnClickListener(this);
		name = (EditText) findViewById(R.id.binding_card_name);
		bindingName = (TextView) findViewById(R.id.binding_card_name_text);
		try
		{
			// Shows the holder name from the agent record only when it is non-null, non-empty and
			// not the literal text "null"; otherwise the layout's default text stays. A missing
			// key makes getString throw, which is caught and also leaves the default text.
			if (!(GlobalData.agentInformation.getString("name") == null)
					&& !GlobalData.agentInformation.getString("name").equals("")
					&& !GlobalData.agentInformation.getString("name").equals(
							"null"))
			{
				bindingName.setText(GlobalData.agentInformation
						.getString("name"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		openBank = (TextView) findViewById(R.id.binding_card_openbank);
		openBankChoosed = null;
		cardArea = (TextView) findViewById(R.id.binding_card_cardarea);
		openBank.setOnClickListener(this);
		cardArea.setOnClickListener(this);
		cardNumder = (EditText) findViewById(R.id.binding_card_cardnumber);
		binding = (TextView) findViewById(R.id.binding_card_binding);
		binding.setOnClickListener(this);
		cardbranch = (EditText) findViewById(R.id.binding_card_branch);
		waitDialog = new ProgressDialog(this);

		// Runs on the main thread, so it may close the dialog and finish the activity; the worker
		// thread only sends messages here.
		bindHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (waitDialog.isShowing())
				{
					waitDialog.cancel();
				}
				switch (msg.what)
				{
				case BIND_SUCCESS:
					Toast.makeText(BindingCardActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case BIND_FAIL:
					Toast.makeText(BindingCardActivity.this, "添加失败！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Checks holder name, bank choice, area, branch and card number in that order and stops at the
	 * first failure with a toast, so each tap shows at most one prompt. The cardholder value sent
	 * is the name view's text, and the bank parameter is the openBank view's text, not
	 * openBankChoosed.
	 */
	private void bind()
	{
		if ((bindingName.getText().toString().trim() != null)
				& !(bindingName.getText().toString().trim().equals("")))
		{
			if ((openBankChoosed != null) && !openBankChoosed.equals(""))// if
																			// choosed
																			// or
																			// enter
			{
				// An area whose text still begins with this prefix counts as not chosen, and the
				// toast below is shown instead.
				if (!cardArea.getText().toString().trim().startsWith("请选择"))
				{
					if ((cardbranch.getText().toString().trim() != null)
							& !(cardbranch.getText().toString().trim()
									.equals("")))
					{
						if (!(cardNumder.getText().toString().trim() == null)
								&& !cardNumder.getText().toString().trim()
										.equals(""))
						{
							bindThread = new Thread()
							{
								Message msg = new Message();

								@Override
								public void run()
								{
									try
									{
										// In the form body the holder name, branch, account,
										// province, city and bank are URL-encoded as UTF-8, while
										// the device id and token are sent as they are. The area
										// text is split on "-": for example "A-B" gives province
										// "A" and city "B". Text with no "-" makes index 1 throw,
										// which is caught below and reported as BIND_FAIL.
										String returnDataCode = HttpRequest
												.sendPost(
														GlobalData.httpPre
																+ "index.php/AndroidAg/agBindBank",
														"device_id="
																+ GlobalData.digest_deviceID
																+ "&access_token="
																+ GlobalData.token
																+ "&cardholder="
																+ URLEncoder.encode(bindingName
																		.getText()
																		.toString()
																		.trim(), "UTF-8")
																+ "&branch="
																+ URLEncoder.encode(cardbranch
																		.getText()
																		.toString()
																		.trim(), "UTF-8")
																+ "&account="
																+ URLEncoder.encode(cardNumder
																		.getText()
																		.toString()
																		.trim(), "UTF-8")
																+ "&province="
																+ URLEncoder.encode(cardArea
																		.getText()
																		.toString()
																		.split(
																				"-")[0], "UTF-8")
																+ "&city="
																+ URLEncoder.encode(cardArea
																		.getText()
																		.toString()
																		.split(
																				"-")[1], "UTF-8")
																+ "&bank="
																+ URLEncoder.encode(openBank
																		.getText()
																		.toString()
																		.trim(), "UTF-8"));

										JSONObject object = new JSONObject(
												returnDataCode);
										// Only status "1" together with success "1" counts as
										// bound; any other value, a missing key or unparsable JSON
										// ends in BIND_FAIL.
										if (object.getString("status").equals(
												"1"))
										{
											if (object.getString("success")
													.equals("1"))
											{
												msg.what = BIND_SUCCESS;
												bindHandler.sendMessage(msg);
											}
											else
											{
												msg.what = BIND_FAIL;
												bindHandler.sendMessage(msg);
											}
										}
										else
										{
											msg.what = BIND_FAIL;
											bindHandler.sendMessage(msg);
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
										msg.what = BIND_FAIL;
										bindHandler.sendMessage(msg);
									}

								};
							};
							bindThread.start();
							waitDialog.setMessage("正在添加...");
							// Because the dialog is cancelable, the user can dismiss it while the
							// request runs; the result still reaches the Handler afterwards.
							waitDialog.setCancelable(true);
							waitDialog.show();
						}
						else
						{
							Toast.makeText(this, "请输入银行卡号！", Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(this, "请输入开户行！", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(this, "请选择开卡地区！", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				Toast.makeText(this, "请选择开户银行！", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.binding_card_back:
			finish();
			break;
		case R.id.binding_card_openbank:
			Intent intentBank = new Intent(BindingCardActivity.this,
					OpenBank.class);
			startActivity(intentBank);
			break;
		case R.id.binding_card_cardarea:
			intent = new Intent(BindingCardActivity.this,
					CardAreaChooseActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("intent", "bind");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.binding_card_binding:
			bind();
			break;
		default:
			break;
		}
	}
}
