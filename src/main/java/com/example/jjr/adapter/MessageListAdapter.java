/*
 * Shows a list of MessageModel entries as rows, each with the entry's add time and its contents.
 * getCount and getItem guard against a null or short list, while getView inflates a new row on
 * every call and fills it, passing the time string through getStrTime.
 */
package com.example.jjr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jjr.R;
import com.example.jjr.model.MessageModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<MessageModel> models;
	private TextView time;
	private TextView content;
	
	public MessageListAdapter(Context context,List<MessageModel> models){
		this.context = context;
		this.models = models;
		
	}
	@Override
	public int getCount() {
		// A null or empty list yields zero, so the list view never calls getView.
		return (models != null && models.size() > 0) ? models.size() : 0 ;
	}

	@Override
	public Object getItem(int position) {
		return (models != null && models.size() > position) ? models.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Formats a Unix timestamp in seconds as "MM-dd HH:mm"
	public static String getStrTime(String cc_time){   
		  String re_StrTime = null;   
		  SimpleDateFormat sdf = new SimpleDateFormat( "MM-dd HH:mm"); 
		  // The string is read as whole seconds and multiplied by 1000 to get the milliseconds
		  // Date expects, so "86400" becomes 86400000 ms, one day after the epoch, formatted in
		  // the device's default time zone; a non-numeric string throws NumberFormatException.
		  long lcc_time = Long.valueOf(cc_time);
		  re_StrTime = sdf.format(new Date(lcc_time*1000L));    
		  return re_StrTime;   
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, null);
		time = (TextView)convertView.findViewById(R.id.message_addtime);
		content = (TextView)convertView.findViewById(R.id.message_content);
		time.setText(getStrTime(models.get(position).addtime));
		content.setText(models.get(position).contents);
		return convertView;
	}

}
