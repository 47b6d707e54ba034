/*
 * Shows uploaded pictures loaded from their paths with Universal Image Loader; each row has a
 * delete icon and opens a full view when tapped. A delete tap records the row position in
 * GlobalData, captures the row's ImageModel and posts a delete request by its pid on a background
 * thread. On success, deleteHandler removes that model from AddUploadImageActivity's static image
 * list and asks that screen to refresh. A picture fades in on its first load, and the record of
 * shown URIs is shared by every instance.
 */
package com.example.jjr.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.example.jjr.activity.AddUploadImageActivity;
import com.example.jjr.activity.ShowImageAcitivity;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.model.ImageModel;
import com.example.jjr.util.PreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ImageAdapterNet extends BaseAdapter {
	private Context context;
	private List<ImageModel> models;
	private ImageView image;
	private ImageView imageDel;
	private Thread deleteThread;
	private Thread getBitmapThread;
	private final static int DELETE_SUCCESS = 1;
	private final static int DLETE_FAIL = 0;
	private Handler deleteHandler;
	private String choosedPID;

    /**
     * One listener per adapter, but its record of shown URIs is static and so spans all adapters.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	ImageLoaderConfiguration config;
	DisplayImageOptions options;
	public ImageAdapterNet(Context context, List<ImageModel> models) {
		this.context = context;
		this.models = models;

		// Bound to the constructing thread's looper; when the adapter is built on the main thread,
		// the list edit and toasts below run there.
		deleteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DELETE_SUCCESS:
					// Removes the picture this reply is for, which the message carries.
					AddUploadImageActivity.imageData.remove(msg.obj);
					// Called after the removal so the refresh sees the shortened list.
					AddUploadImageActivity.datachange();
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT)
					.show();
					break;
				case DLETE_FAIL:
					Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT)
					.show();
					break;
				}
			};
		};

		// memoryCacheExtraOptions(60, 60) sets 60 by 60 pixels as the largest size of bitmaps
		// decoded into the memory cache.
		config = new ImageLoaderConfiguration
                .Builder(context)
                .memoryCacheExtraOptions(60, 60)
                .build(); 
		
    	// Runs on the shared singleton each time an adapter is built; ImageLoader keeps its first
    	// configuration and ignores later init calls.
    	ImageLoader.getInstance().init(config);
    	
    	// RGB_565 uses two bytes per pixel instead of four, and considerExifParams makes the
    	// loader apply the EXIF orientation of images.
    	options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.pic_loading)         //default  
		.showImageForEmptyUri(R.drawable.pic_nopicture)     //empty image  
		.showImageOnFail(R.drawable.pic_nopicture)          //failed  
		.cacheInMemory(true)                    //cache in ram  
		.cacheOnDisk(true)                      //cache in rom  
		.considerExifParams(true)  
		.displayer(new RoundedBitmapDisplayer(10))  //rounded corners
		.build();                                   //create DisplayImageOption
	}

	@Override
	public int getCount() {
		return models != null && models.size() > 0 ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return models != null && models.size() > position ? models
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.add_uploadimage_item, null);
		image = (ImageView) v.findViewById(R.id.ItemImage);
		imageDel = (ImageView) v.findViewById(R.id.delete_icon);
		 // Loads asynchronously from the model's path; a null or empty path shows the empty-URI
		 // drawable from options.
		 ImageLoader.getInstance().displayImage(models.get(position).path, image, options,animateFirstListener);

		imageDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On delete pic
				GlobalData.choosedPosition = position;
				// delete by pic id
				final ImageModel choosed = models.get(position);

				deleteThread = new Thread() {
					// Each click gets its own thread and Message, so overlapping deletes never
					// share a message; deleteThread refers only to the latest.
					Message msg = new Message();

					@Override
					public void run() {
						try {
							String url = GlobalData.httpPre
									+ "index.php/AndroidAg/agDelAuthPic";
							// The pid is the one of the row clicked, taken at the click.
							msg.obj = choosed;
							String returnDataCode = HttpRequest
									.sendPost(
											url,
											"device_id="
													+ PreferencesUtil
															.getStringByKey(
																	context,
																	"device_id")
													+ "&access_token="
													+ PreferencesUtil
															.getStringByKey(
																	context,
																	"token")
													+ "&pid="
													+ choosed.pid);
							JSONObject j = new JSONObject(returnDataCode);
							// Only a reply with both status and success equal to "1" removes the
							// picture; any other reply or exception, bad JSON included, sends
							// DLETE_FAIL and the list is left as it was.
							if (j.getString("status").equals("1")) {
								if (j.getString("success").equals("1")) {
									msg.what = DELETE_SUCCESS;
									deleteHandler.sendMessage(msg);
								} else {
									msg.what = DLETE_FAIL;
									deleteHandler.sendMessage(msg);
								}
							} else {
								msg.what = DLETE_FAIL;
								deleteHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							e.printStackTrace();
							msg.what = DLETE_FAIL;
							deleteHandler.sendMessage(msg);
						}
					}
				};
				deleteThread.start();
			}
		});
		// Reads the path of this row's model at tap time and passes it as the "picpath" extra.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowImageAcitivity.class);
				intent.putExtra("picpath", models.get(position).path);
				context.startActivity(intent);
			}});
		return v;
	}



    /**
     * Fades a picture in over 500 ms the first time its URI finishes loading; later loads of the
     * same URI, in any adapter, show without the fade.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs are added but never removed, so each URI fades in at most once per process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Nothing is done when no bitmap was delivered.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    imageView.setImageBitmap(loadedImage);
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
    
}
