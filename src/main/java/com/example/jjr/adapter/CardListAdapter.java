/*
 * Lists bank cards, each row showing the bank name, the last four characters of the account and a
 * logo chosen by exact bank name. Rows are inflated fresh on every call, and a bank without a
 * known logo has its logo view hidden instead of getting a fallback image.
 */
package com.example.jjr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jjr.R;
import com.example.jjr.model.BankCardModel;

import java.util.List;

public class CardListAdapter extends BaseAdapter{
	private Context context;
	private List<BankCardModel> models;
	private ImageView bankLogo;
	private TextView bankName;
	private TextView tailNumber;
	public CardListAdapter(Context context,List<BankCardModel> models){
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.card_list_item, null);
		bankLogo = (ImageView) v.findViewById(R.id.bank_logo);
		bankName = (TextView) v.findViewById(R.id.bank_name);
		tailNumber = (TextView) v.findViewById(R.id.bank_tail_number);
		bankName.setText(models.get(position).bank);
		// Needs an account of at least four characters: "6222021234567890" shows "7890", while a
		// shorter account throws StringIndexOutOfBoundsException.
		tailNumber.setText("尾号" + models.get(position).account.substring(models.get(position).account.length()-4));
		// Each known name sets its drawable and returns at once; a null bank name throws here.
		switch (models.get(position).bank) {
		case "中国银行":
			bankLogo.setImageResource(R.drawable.icon_china);
			return v;
		case "建设银行":
			bankLogo.setImageResource(R.drawable.logo_js);
			return v;
		case "招商银行":
			bankLogo.setImageResource(R.drawable.logo_zs);
			return v;
		case "平安银行":
			bankLogo.setImageResource(R.drawable.logo_pingan);
			return v;
		case "交通银行":
			bankLogo.setImageResource(R.drawable.icon_jt);
			return v;
		case "农业银行":
			bankLogo.setImageResource(R.drawable.icon_ny);
			return v;
		case "工商银行":
			bankLogo.setImageResource(R.drawable.logo_gs);
			return v;
		default:
			break;
		}
		// INVISIBLE keeps the logo's space so names line up across rows; because rows are newly
		// inflated, the hiding never carries over to a known bank's row.
		bankLogo.setVisibility(View.INVISIBLE);
		return v;
	}
	
}
