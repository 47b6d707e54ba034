/*
 * Shows installment orders as list rows and lets the user act on each one: waiting orders can be
 * urged or closed, and accepted or successful ones offer a call to their manager. getView reuses
 * rows through a ViewHolder kept in the row's tag and sets each control's visibility from the
 * order's status code. An urge or close tap starts a background thread that posts the order id,
 * device id and token, parses the JSON reply and sends a result code to a Handler built in the
 * constructor, which shows a centered toast. A successful close also asks AccountMainFragment to
 * reload the orders.
 */
package com.example.jjr.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.activity.AccountMainFragment;
import com.example.jjr.activity.ConnectManagerHintActivity;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.model.MyStagesOederModel;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的分期----列表
 *
 */
public class StagesOederListAdapter extends BaseAdapter {

	private Context context;

	public List<MyStagesOederModel> models;
	/**
	 * Holds the views of the row being bound; getView reassigns it on every call.
	 */
	private ViewHolder viewHolder;
	
	/**
	 * Set to the row's order on each getView call; the click listeners look the order up again
	 * through their captured position instead.
	 */
	public MyStagesOederModel model;
	private static int countDynamic = 0;
	private Thread urgeThread;
	private Thread closeThread;
	
	private Handler urgehandler;
	private Handler closehandler;
	/**
	 * Urge and close codes share the values 1 to 3 but go to separate handlers, so they never
	 * collide.
	 */
	private static final int URGE_SUCCESS = 2;
	private static final int URGE_FAIL = 1;
	private static final int URGE_EXCEPTION = 3;
	private static final int CLOSE_SUCCESS = 2;
	private static final int CLOSE_FAIL = 1;
	private static final int CLOSE_EXCEPTION = 3;
	/**
	 * Written by a worker thread just before it sends URGE_FAIL or CLOSE_FAIL, then read by the
	 * handler when it shows that toast.
	 */
	private String urgeMessage = "";
	private String closeMessage = "";
	public StagesOederListAdapter(Context context,
			List<MyStagesOederModel> models) {
		this.context = context;
		this.models = models;
		// Handler's no-argument constructor binds to the current thread's Looper, so the adapter
		// must be built on a thread that has one, such as the UI thread, and the toasts are then
		// shown there.
		initHandler();
	}
	
	private void initHandler(){
		urgehandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only codes 1 to 3 have a case; any other code shows nothing.
				switch(msg.what){
				case URGE_SUCCESS:
					Toast toast = Toast.makeText(context, "小司令已经通知分期经理加快咯！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case URGE_FAIL:
					Toast toast1 = Toast.makeText(context, urgeMessage, Toast.LENGTH_LONG);
					toast1.setGravity(Gravity.CENTER, 0, 0);
					toast1.show();
					break;
				case URGE_EXCEPTION:
					Toast toast2 = Toast.makeText(context, "异常！", Toast.LENGTH_LONG);
					toast2.setGravity(Gravity.CENTER, 0, 0);
					toast2.show();
					break;
				}
			}
		};
		
		closehandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case CLOSE_FAIL:
					Toast toast = Toast.makeText(context, closeMessage, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					break;
				case CLOSE_SUCCESS:
					Toast toast1 = Toast.makeText(context, "已成功关闭订单！", Toast.LENGTH_SHORT);
					toast1.setGravity(Gravity.CENTER, 0, 0);
					toast1.show();
					// Reloads the order list so the closed order shows its new status.
					AccountMainFragment.getStagesOeder();
					break;
				case CLOSE_EXCEPTION:
					Toast toast2 = Toast.makeText(context, "异常！", Toast.LENGTH_SHORT);
					toast2.setGravity(Gravity.CENTER, 0, 0);
					toast2.show();
					break;
				}
			}
		};
	}
	
	@Override
	public int getCount() {

		return (models != null && models.size() > 0) ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {

		// A position at or past the end returns null rather than throwing.
		return (models != null && models.size() > position) ? models
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A row is inflated and its views looked up only when no recycled row is offered;
		// otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_stagesorder_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.totalLoan = (TextView)convertView.findViewById(R.id.stagesorder_totalaccount);
			viewHolder.rentmonths = (TextView)convertView.findViewById(R.id.stagesorder_rentmonths);
			viewHolder.monthlyRepayment = (TextView)convertView.findViewById(R.id.stagesorder_monthly_repayment);
			viewHolder.orderNumber = (TextView)convertView.findViewById(R.id.order_number);
			viewHolder.stagesorder_state = (RelativeLayout)convertView.findViewById(R.id.my_stages_state_id);
			viewHolder.urge_manager = (ImageView)convertView.findViewById(R.id.urge_manager);
			viewHolder.stateitem_close = (ImageView)convertView.findViewById(R.id.mystatgesorder_state_close);
			viewHolder.phone_manager= (ImageView)convertView.findViewById(R.id.mystatgesorder_call_manager);
			viewHolder.state_text = (TextView)convertView.findViewById(R.id.stagesorder_state_text);
			viewHolder.close_reason = (TextView)convertView.findViewById(R.id.stagesorder_close_reason);
			viewHolder.checkAccountLink = (TextView)convertView.findViewById(R.id.check_account_link);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		model = models.get(position);
		
		viewHolder.totalLoan.setText(model.totalloan);
		viewHolder.rentmonths.setText(model.rentmonths);
		viewHolder.monthlyRepayment.setText(model.monthlyrepayment);
		viewHolder.orderNumber.setText(model.ordernumber);
		// Every branch sets each toggled control explicitly, because a recycled row still shows
		// whatever the order it last displayed left visible.
		if(model.status.equals("1")){
			viewHolder.state_text.setText("等待分期经理接单");
			// havedTime is read as seconds: 7200 or more shows the button and 7199 hides it; a
			// non-numeric value is caught below and also hides it.
			try{
				// The urge button appears once the order has waited two hours
				if (Integer.parseInt(model.havedTime)>=2*60*60) {
					viewHolder.urge_manager.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE keeps the button's space in the layout; the other statuses remove
					// it with GONE.
					viewHolder.urge_manager.setVisibility(View.INVISIBLE);
				}
			}catch (NumberFormatException e) {		
				e.printStackTrace();
				viewHolder.urge_manager.setVisibility(View.INVISIBLE);
			}
			
			viewHolder.stateitem_close.setVisibility(View.VISIBLE);
			viewHolder.phone_manager.setVisibility(View.GONE);
			viewHolder.close_reason.setVisibility(View.GONE);
			viewHolder.checkAccountLink.setVisibility(View.GONE);
		}else if(model.status.equals("2")){
			viewHolder.urge_manager.setVisibility(View.GONE);
			viewHolder.state_text.setText("已关闭");
			viewHolder.stateitem_close.setVisibility(View.GONE);
			viewHolder.phone_manager.setVisibility(View.GONE);
			viewHolder.close_reason.setVisibility(View.GONE);
			viewHolder.checkAccountLink.setVisibility(View.GONE);
		}else if(model.status.equals("3")){
			viewHolder.urge_manager.setVisibility(View.GONE);
			viewHolder.state_text.setText("已接单");
			viewHolder.stateitem_close.setVisibility(View.GONE);
			viewHolder.phone_manager.setVisibility(View.VISIBLE);
			viewHolder.close_reason.setVisibility(View.GONE);
			viewHolder.checkAccountLink.setVisibility(View.GONE);
		}else if(model.status.equals("4")){
			viewHolder.urge_manager.setVisibility(View.GONE);
			viewHolder.state_text.setText("已接单");
			viewHolder.stateitem_close.setVisibility(View.GONE);
			viewHolder.phone_manager.setVisibility(View.VISIBLE);
			viewHolder.close_reason.setVisibility(View.GONE);
			viewHolder.checkAccountLink.setVisibility(View.GONE);
		}else if(model.status.equals("5")){
			viewHolder.urge_manager.setVisibility(View.GONE);
			viewHolder.state_text.setText("分期失败！");
			viewHolder.stateitem_close.setVisibility(View.GONE);
			viewHolder.phone_manager.setVisibility(View.GONE);
			viewHolder.close_reason.setVisibility(View.GONE);
			viewHolder.checkAccountLink.setVisibility(View.GONE);
		}else if(model.status.equals("6")){
			viewHolder.urge_manager.setVisibility(View.GONE);
			viewHolder.state_text.setText("分期成功！");
			viewHolder.stateitem_close.setVisibility(View.GONE);
			viewHolder.phone_manager.setVisibility(View.VISIBLE);
			viewHolder.close_reason.setVisibility(View.GONE);
			viewHolder.checkAccountLink.setVisibility(View.GONE);
		}
		
		viewHolder.stagesorder_state.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		viewHolder.checkAccountLink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		viewHolder.urge_manager.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The worker finds the order through the captured position, so a later tap on
				// another row does not change it.
				GlobalData.choosedPosition = position;
				// Each tap starts its own thread holding one Message, and each path sends it at
				// most once; if the reply's status is not "1", no message is sent and no toast
				// appears.
				urgeThread = new Thread(){
					Message msg = new Message();
					@Override
					public void run() {
						try {
							// The body is form-encoded with order_id, device_id and access_token;
							// the reply must be a JSON object with string fields status and
							// success, plus message on failure.
							String returnDataCode = HttpRequest.sendPost(GlobalData.httpPre+"index.php/AndroidAg/doAgcuidan", "order_id="+models.get(position).id+"&device_id="+GlobalData.digest_deviceID+"&access_token="+GlobalData.token);
							System.out.println("这里是动态网络调试"+returnDataCode);
							JSONObject returnObject = new JSONObject(returnDataCode);
							if(returnObject.getString("status").equals("1")){
								if(returnObject.getString("success").equals("1")){
									msg.what = URGE_SUCCESS;
									urgehandler.sendMessage(msg);
								}else{
									// The text is stored before sendMessage, so the handler finds
									// it when it processes URGE_FAIL.
									urgeMessage = returnObject.getString("message");
									msg.what = URGE_FAIL;
									urgehandler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = URGE_EXCEPTION;
							urgehandler.sendMessage(msg);
						}
					}
				};
				urgeThread.start();
			}
		});
		
		viewHolder.phone_manager.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The order is fetched by the captured position at tap time, and its manager's
				// name, phone and photo are passed as extras to ConnectManagerHintActivity.
				MyStagesOederModel clicked = models.get(position);
				Intent intent_callManager = new Intent(context,ConnectManagerHintActivity.class);
				intent_callManager.putExtra("manager", clicked.manager);
				intent_callManager.putExtra("managerphone", clicked.managerphone);
				intent_callManager.putExtra("managerphoto", clicked.managerphoto);
				context.startActivity(intent_callManager);
			}
		});
		
		viewHolder.stateitem_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the tapped row in shared global state, just as the urge tap does.
				GlobalData.choosedPosition = position;
				// Follows the same thread, reply and message contract as the urge worker, but
				// calls the close-order endpoint and reports to closehandler.
				closeThread = new Thread(){
					Message msg = new Message();
					@Override
					public void run() {
						try {
							String returnDataCode = HttpRequest.sendPost(GlobalData.httpPre+"index.php/AndroidAg/doAgcloseorder", "order_id="+models.get(position).id+"&device_id="+GlobalData.digest_deviceID+"&access_token="+GlobalData.token);
							System.out.println("这里是动态网络调试"+returnDataCode);
							JSONObject returnObject = new JSONObject(returnDataCode);
							if(returnObject.getString("status").equals("1")){
								if(returnObject.getString("success").equals("1")){
									msg.what = CLOSE_SUCCESS;
									closehandler.sendMessage(msg);
								}else{
									// Stored before the message is sent, so the handler can show
									// the server's reason.
									closeMessage = returnObject.getString("message");
									msg.what = CLOSE_FAIL;
									closehandler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.what = CLOSE_EXCEPTION;
							closehandler.sendMessage(msg);
						}
					}
				};
				closeThread.start();
			}
		});
		return convertView;
	}

	/**
	 * Caches a row's child views in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder{
		TextView checkAccountLink;
		TextView totalLoan;
		TextView rentmonths;
		TextView monthlyRepayment;
		TextView orderNumber;
		RelativeLayout stagesorder_state;
		ImageView urge_manager;
		ImageView stateitem_close;
		ImageView phone_manager;
		TextView state_text;
		TextView close_reason;
	}
}
