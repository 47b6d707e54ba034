/*
 * Shows a zoomable preview of the image named by the "picpath" extra. It checks the application's
 * memory cache first. On a miss, an AsyncTask reads a local copy from external storage or
 * downloads the image, caches it, scales it to 1200 by 1200 through ImageUtil and displays it, or
 * shows a toast on failure. The static context and task set are shared by every instance.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.example.jjr.R;
import com.example.jjr.application.JjrApplication;
import com.example.jjr.util.FileUtil;
import com.example.jjr.util.ImageUtil;
import com.example.jjr.util.StringUtil;
import com.example.jjr.widget.ZoomImageView;

import java.util.HashSet;
import java.util.Set;

public class ShowImageAcitivity extends Activity {

	private ZoomImageView imageView;
	/**
	 * This is static so the static nested task can show its toast. It always holds the most
	 * recently created activity.
	 */
	private static Context context;
	private static Set<BitmapWorkerTask> taskCollection; //记录所有正在下载或等待下载的任务
	private static BitmapWorkerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage);
		imageView = (ZoomImageView)findViewById(R.id.zoommimgView);
		String picPath = getIntent().getExtras().getString("picpath");
		Bitmap bitmap = JjrApplication.getBitmapFromMemoryCache(picPath);
		context = this;

		// A recycled bitmap cannot be drawn, so it is treated like a cache miss and the image is
		// loaded again.
		if(bitmap != null && !bitmap.isRecycled()){
			imageView.setImageBitmap(bitmap);
		}
		else{			
			task = new BitmapWorkerTask(imageView, 1200, 1200);
			getTaskCollection().add(task);
			task.execute(picPath);	
		}
	}

	private static Set<BitmapWorkerTask> getTaskCollection() {
		if (taskCollection == null) {
			taskCollection = new HashSet<BitmapWorkerTask>();
		}
		return taskCollection;
	}

	static class BitmapWorkerTask extends AsyncTask<String, ZoomImageView, Bitmap> {

		private String imageUrl;

		private ZoomImageView iv;

		private float img_w;
		private float img_h;

		public BitmapWorkerTask(ZoomImageView iv, float img_w, float img_h){
			this.img_w = img_w;
			this.img_h = img_h;
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			imageUrl = params[0];
			// 先读本地文件，没有再下载图片
			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "//fsl/image/" + StringUtil.getImgNameFormUrl(imageUrl));
			if (bitmap == null) {
				try {
					bitmap = FileUtil.downloadBitmap(imageUrl);
				} catch (Exception e) {
					bitmap = null;
					e.printStackTrace();
				}
			}
			if (bitmap != null) {
				// The cache key is the same path used for the lookup in onCreate, so opening the
				// same image again skips this task.
				JjrApplication.addBitmapToMemoryCache(imageUrl, bitmap);
			}
			return bitmap;	
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap == null){
				Toast.makeText(context, "预览失败！", Toast.LENGTH_SHORT).show();
				// The task is removed from the set on both outcomes, so the set holds only
				// unfinished tasks.
				getTaskCollection().remove(this);
			}
			else{
				Bitmap doodleBitmap = ImageUtil.doodleBitmap(bitmap, img_w, img_h);
				iv.setImageBitmap(doodleBitmap);
				getTaskCollection().remove(this);
			}
		}
	}

}
