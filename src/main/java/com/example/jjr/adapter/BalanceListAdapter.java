/*
 * Adapts balance entries for a list view, one row per entry showing its time, a source label and a
 * signed amount. Each getView call inflates a fresh row, and the entry's type code chooses both
 * the label and the sign.
 */
package com.example.jjr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jjr.R;
import com.example.jjr.model.BalanceListModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BalanceListAdapter extends BaseAdapter{
	private Context context;
	private List<BalanceListModel> models;
	/**
	 * Hold the views of the row built last; each getView call overwrites them.
	 */
	private TextView time;
	private TextView source;
	private TextView money;

	public BalanceListAdapter(Context context,List<BalanceListModel> models){
		this.context = context;
		this.models = models;
	}
	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return models != null && models.size() > 0? models.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return models != null && models.size() > position ? models.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Seconds times 1000, formatted "MM-dd HH:mm": "0" gives the epoch, "01-01 00:00" in UTC.
	 */
	public static String getStrTime(String cc_time) {
		String re_StrTime = null;
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		long lcc_time = Long.valueOf(cc_time);
		re_StrTime = sdf.format(new Date(lcc_time*1000L));
		return re_StrTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a new row.
		View v = LayoutInflater.from(context).inflate(R.layout.balance_detail_list_item, null);
		time = (TextView) v.findViewById(R.id.balance_item_time);
		source = (TextView) v.findViewById(R.id.balance_item_source);
		money = (TextView) v.findViewById(R.id.balance_item_money);
		time.setText(getStrTime(models.get(position).addtime));
		// Type "3" is the only outgoing entry and gets a "-" sign; types "1", "2", "4" and "5" get
		// "+". Any other type leaves source and money at their layout text, and a null type
		// throws.
		if(models.get(position).type.equals("1")){
			source.setText("摇一摇");
			money.setText("+" + models.get(position).money);
		}else if(models.get(position).type.equals("2")){
			source.setText("佣金");
			money.setText("+" + models.get(position).money);
		}else if(models.get(position).type.equals("3")){
			source.setText("提现");
			money.setText("-"+models.get(position).money);
		}else if(models.get(position).type.equals("4")){
			source.setText("注册");
			money.setText("+"+models.get(position).money);
		}else if(models.get(position).type.equals("5")){
			source.setText("推荐");
			money.setText("+"+models.get(position).money);
		}
		return v;
	}

}
