/*
 * Shows local bitmaps, each row with a delete icon. Tapping the icon starts a background thread
 * that posts a delete request built from the stored device id and token. A Handler made in the
 * constructor turns the server reply into a success or failure toast; the bitmap list itself is
 * not changed here.
 */
package com.example.jjr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.PreferencesUtil;

import java.util.List;

import org.json.JSONObject;

public class ImageAdapter extends BaseAdapter{
	private Context context;
	private List<Bitmap> models;
	private ImageView image;
	private ImageView imageDel;
	private Thread deleteThread;
	/**
	 * Result codes from a delete thread to deleteHandler; any other code is ignored.
	 */
	private final static int DELETE_SUCCESS = 1;
	private final static int DLETE_FAIL = 0;
	private Handler deleteHandler;
	public ImageAdapter(Context context,List<Bitmap> models){
		this.context = context;
		this.models = models;
		
		// new Handler() binds to the constructing thread's looper, so the adapter is built on a
		// looper thread, normally the main one, for the toasts to show.
		deleteHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DELETE_SUCCESS:
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
					
					break;
				case DLETE_FAIL:
					Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
					break;
				}};};
		
	}
	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView,ViewGroup parent) {
		// convertView is not reused, so every row is inflated anew.
		View v = LayoutInflater.from(context).inflate(R.layout.add_uploadimage_item, null);
		image = (ImageView) v.findViewById(R.id.ItemImage);
		imageDel = (ImageView) v.findViewById(R.id.delete_icon);
		image.setImageBitmap(models.get(position));
		imageDel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// On delete pic
				
				deleteThread = new Thread(){
					// Each new thread gets its own Message, sent once on whichever path the reply
					// takes; deleteThread keeps only the latest thread.
					Message msg = new Message();
					@Override
					public void run() {
						try{
							String url = GlobalData.httpPre+"index.php/AndroidAg/agDelAuthPic";
							String returnDataCode = HttpRequest.sendPost(
									url,"device_id="+ PreferencesUtil.getStringByKey(context, "device_id") + "&access_token=" + PreferencesUtil.getStringByKey(context, "token")+"pid");
							JSONObject j = new JSONObject(returnDataCode);
							// Success needs both status and success to be "1"; anything else,
							// including unparseable JSON caught below, sends DLETE_FAIL.
							if(j.getString("status").equals("1")){
								if(j.getString("success").equals("1")){
									msg.what = DELETE_SUCCESS;
									deleteHandler.sendMessage(msg);
								}else{
									msg.what = DLETE_FAIL;
									deleteHandler.sendMessage(msg);
								}
							}else{
								msg.what = DLETE_FAIL;
								deleteHandler.sendMessage(msg);
							}

						}catch(Exception e){
							e.printStackTrace();
							msg.what = DLETE_FAIL;
							deleteHandler.sendMessage(msg);
						}
					}
				};
				deleteThread.start();
			}
		});
		return v;
	}
}
