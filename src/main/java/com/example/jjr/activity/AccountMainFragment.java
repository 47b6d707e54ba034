/*
 * Shows the user's installment orders. The first time the view is created, it reads the device id
 * and token from preferences and starts a background POST. The reply is parsed into modelList, and
 * a result code goes to a handler that either fills the list or shows the empty-state layout. A
 * spinner then filters modelList by status code into choosemodelList and rebinds the adapter.
 * Tapping a row copies that order's fields into a Bundle for StagingOrderDetailActivity. The
 * dialog, thread, handler, credentials and modelList are static, so getStagesOeder depends on
 * initView having already created the dialog and handler.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.adapter.StagesOederListAdapter;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.model.MyStagesOederModel;
import com.example.jjr.model.MyStagesOrderParser;
import com.example.jjr.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMainFragment extends Fragment implements View.OnClickListener {
	/**
	 * Result codes sent from the fetch thread to stagesorderHandler in Message.what.
	 */
	private static final int SEARCH_SUCCESS = 1;
	private static final int SEARCH_FAIL = 2;
	private static final int SEARCH_None = 3;// 用户没有分期订单
	private static final int SEARCH_EEEOR = 4;
	private View contentView;
	private RelativeLayout noBill;
	private RelativeLayout spiner;

	/**
	 * These are static, so each call to initView replaces them for every instance; getStagesOeder
	 * uses whichever were set last.
	 */
	private static ProgressDialog waitDialog;
	private ListView stagesOrderList;
	private static Thread stagesorderThread;
	private static Handler stagesorderHandler;

	/**
	 * Read from preferences in initView and sent by getStagesOeder as the device_id and
	 * access_token parameters.
	 */
	static String tokennow, devicenow;

	/**
	 * The full parsed result, shared statically and replaced by each successful fetch; every
	 * spinner filter reads from it.
	 */
	private static List<MyStagesOederModel> modelList = new ArrayList<MyStagesOederModel>();
	/**
	 * The subset for the current spinner choice, rebuilt on each selection so rows from an earlier
	 * filter are not kept.
	 */
	private List<MyStagesOederModel> choosemodelList = new ArrayList<MyStagesOederModel>();
	private StagesOederListAdapter adapter;
	private ArrayAdapter<String> spinnerAdapter;
	private Spinner accountTypeDevide;
	private String choose;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and cached, so initView and the fetch run only once per
		// fragment instance. When the view is reused, it is first removed from its old parent,
		// because a view can have only one parent.
		if (null == contentView) {

			contentView = inflater.inflate(R.layout.account_mainpage, null);
			initView(contentView);
		} else {
			ViewGroup viewGroup = (ViewGroup) contentView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(contentView);
			}
		}
		return contentView;
	}

	private void initView(View view) {
		stagesOrderList = (ListView) view.findViewById(R.id.stages_order_list);
		accountTypeDevide = (Spinner) view.findViewById(R.id.account_type_spinner);
		waitDialog = new ProgressDialog(getActivity());
		noBill = (RelativeLayout) view.findViewById(R.id.icon_havingno_bill);
		spiner = (RelativeLayout) view.findViewById(R.id.no_datafor_stagesorder);
		
		// --初始化access--token
		devicenow = PreferencesUtil.getStringByKey(getActivity(), "device_id");
		tokennow = PreferencesUtil.getStringByKey(getActivity(), "token");

		// --设置点击事件
		stagesOrderList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(getActivity(),
								StagingOrderDetailActivity.class);
						// The row tapped, from whichever list the spinner filter shows
						MyStagesOederModel model = (MyStagesOederModel) parent.getItemAtPosition(position);
						Bundle bundle = new Bundle();
						bundle.putString("total", model.totalloan);
						bundle.putString("months", model.rentmonths);
						bundle.putString("money", model.monthlyrepayment);
						bundle.putString("status", model.status);
						bundle.putString("time", model.havedTime);
						bundle.putString("number", model.ordernumber);
						bundle.putString("refuse", model.refuse);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

		// The handler is created before the fetch starts so the worker thread has somewhere to
		// post its result.
		initHandler();
		getStagesOeder();
		
		//初始化分期订单下拉列表
		List<String> list = new ArrayList<String>();
		list.add("所有");
		list.add("分期中");
		list.add("分期成功");
		list.add("分期失败");
		spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list);
        // 设置下拉列表的风格  
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        // 将adapter 添加到spinner中  
		accountTypeDevide.setAdapter(spinnerAdapter);  
        // 添加事件Spinner事件监听   
		accountTypeDevide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						 choose=(String)accountTypeDevide.getSelectedItem();  
						if(choose.equals("分期中")){
							choosemodelList=new ArrayList<MyStagesOederModel>();
							if (modelList != null && modelList.size() > 0) {
								for (int i = 0; i < modelList.size(); i++) {
									MyStagesOederModel model = modelList.get(i);
									// Status "3" or "1" belongs to the second entry, "6" to the
									// third, and "2" or "5" to the fourth; any other status
									// appears only under the first entry. For example, with
									// statuses 1, 4 and 6, the second entry shows order 1, the
									// third shows order 6, the fourth is empty and shows a toast,
									// and order 4 appears only under "all".
									if (model.status.equals("3")||model.status.equals("1")) {
										choosemodelList.add(model);
									}
								}
								
							}
							// An empty result still gets an empty adapter, so the previous rows
							// are cleared, and a toast is shown as well.
							if(choosemodelList.size()==0){
								Toast.makeText(getActivity(), "该项没有数据！", Toast.LENGTH_SHORT).show();
							}
							adapter = new StagesOederListAdapter(getActivity(), choosemodelList);
							stagesOrderList.setAdapter(adapter);
						}else if(choose.equals("分期成功")){
							choosemodelList=new ArrayList<MyStagesOederModel>();
							if (modelList != null && modelList.size() > 0) {
								for (int i = 0; i < modelList.size(); i++) {
									MyStagesOederModel model = modelList.get(i);
									if (model.status.equals("6")) {
										choosemodelList.add(model);
									}
								}							
							}
							if(choosemodelList.size()==0){
								Toast.makeText(getActivity(), "该项没有数据！", Toast.LENGTH_SHORT).show();
							}
							adapter = new StagesOederListAdapter(getActivity(), choosemodelList);
							stagesOrderList.setAdapter(adapter);
							
						}else if (choose.equals("分期失败")) {
							choosemodelList=new ArrayList<MyStagesOederModel>();
							if (modelList != null && modelList.size() > 0) {
								for (int i = 0; i < modelList.size(); i++) {
									MyStagesOederModel model = modelList.get(i);
									if (model.status.equals("2")||model.status.equals("5")) {
										choosemodelList.add(model);
									}
								}
								
							}
							if(choosemodelList.size()==0){
								Toast.makeText(getActivity(), "该项没有数据！", Toast.LENGTH_SHORT).show();
							}
							adapter = new StagesOederListAdapter(getActivity(), choosemodelList);
							stagesOrderList.setAdapter(adapter);
							
						} else {
							// The first entry, or any text not matched above, shows the whole
							// modelList.
							adapter = new StagesOederListAdapter(getActivity(),modelList);
							stagesOrderList.setAdapter(adapter);
						}
						
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {  
					}  
                });  
	
		}

	private void initHandler() {
		stagesorderHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
				// 界面已离开，不再更新
				if (getActivity() == null) {
					return;
				}
				switch (msg.what) {
				case SEARCH_SUCCESS:
					// The success check reads modelList, while the adapter takes msg.obj; the
					// thread sets both to the same list.
					if (modelList != null && modelList.size() > 0) {
						adapter = new StagesOederListAdapter(getActivity(), (List<MyStagesOederModel>) msg.obj);
						stagesOrderList.setAdapter(adapter);
						stagesOrderList.setVisibility(View.VISIBLE);
						// The spinner's container is shown only when there are orders to filter,
						// and hidden in both empty-state branches.
						spiner.setVisibility(View.VISIBLE);
						noBill.setVisibility(View.GONE);
					}else{
						stagesOrderList.setVisibility(View.GONE);
						spiner.setVisibility(View.GONE);
						noBill.setVisibility(View.VISIBLE);
					}
					break;
				case SEARCH_FAIL:
					Toast.makeText(getActivity(), "加载数据失败，请检查您的网络!", Toast.LENGTH_LONG).show();
					break;
				case SEARCH_None:
					stagesOrderList.setVisibility(View.GONE);
					spiner.setVisibility(View.GONE);
					noBill.setVisibility(View.VISIBLE);
					break;
				case SEARCH_EEEOR:
					Toast.makeText(getActivity(), "数据错误!", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}
		};

	}

	/**
	 * Posts the stored credentials and parses the reply when its status is "1". A null or empty
	 * list gives SEARCH_None. A parse failure, any other status or any exception gives
	 * SEARCH_FAIL, so users see the network toast for all three. The wait dialog is shown on the
	 * calling thread right after the thread starts, so this must be called on the UI thread.
	 */
	public static void getStagesOeder() {
		stagesorderThread = new Thread() {
			Message msg = new Message();

			public void run() {
				try {
					String returnData = HttpRequest
							.sendPost(
									GlobalData.httpPre
											+ "index.php/AndroidAg/agMystaging",
									"device_id=" + devicenow + "&access_token="
											+ tokennow);
					// Prints the raw reply to standard output.
					System.out.println("分期订单调试" + returnData);
					JSONObject object = new JSONObject(returnData);
					String control=object.getString("status");
					if(control.equals("1")){
					try {
						modelList = MyStagesOrderParser.getStagesListModelBYParseJson(returnData);
						if (modelList == null) {
							msg.what = SEARCH_None;
							stagesorderHandler.sendMessage(msg);
						} else if (modelList != null && modelList.size() == 0) {
							msg.what = SEARCH_None;
							stagesorderHandler.sendMessage(msg);
						} else {
							msg.obj = modelList;
							msg.what = SEARCH_SUCCESS;
							stagesorderHandler.sendMessage(msg);
						}
						
						
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = SEARCH_FAIL;
						stagesorderHandler.sendMessage(msg);
					}
					}else{
						msg.what = SEARCH_FAIL;
						stagesorderHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = SEARCH_FAIL;
					stagesorderHandler.sendMessage(msg);
				}

			}
		};
		stagesorderThread.start();
		waitDialog.setMessage("正在加载，请等待...");
		// The dialog is cancelable; dismissing it does not stop the request, and the handler still
		// updates the list when the result arrives.
		waitDialog.setCancelable(true);
		waitDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}
