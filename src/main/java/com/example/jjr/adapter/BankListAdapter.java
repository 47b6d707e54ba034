/*
 * Shows a list of plain strings, one freshly inflated row per string, with the text in a single
 * TextView.
 */
package com.example.jjr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jjr.R;

import java.util.List;

public class BankListAdapter extends BaseAdapter{
	private Context context;
	private List<String> models;
	/**
	 * Points at the label of the row built last; each getView call resets it.
	 */
	private TextView name;
	public BankListAdapter(Context context,List<String> models){
		this.context = context;
		this.models = models;
	}
	@Override
	public int getCount() {
		// A null list and an empty list both give a count of 0.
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
		View v = LayoutInflater.from(context).inflate(R.layout.open_bank_listitem, null);
		name = (TextView) v.findViewById(R.id.bank_item_name);
		name.setText(models.get(position));
		return v;
	}
	
}
