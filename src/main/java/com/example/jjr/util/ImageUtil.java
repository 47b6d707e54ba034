/*
 * Supplies bitmaps scaled to fit a fixed box and centred on a transparent canvas of that size. A
 * bitmap in the application memory cache is returned at once. Otherwise a background task loads it
 * from external storage or downloads it, caches it, and sets it on the ImageView later, while the
 * caller gets the scaled default bitmap as a placeholder.
 */
package com.example.jjr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.example.jjr.application.JjrApplication;

import java.util.HashSet;
import java.util.Set;

public class ImageUtil {
	
	/**
	 * Created lazily on first use; holds tasks that have been started and have not yet delivered a
	 * bitmap.
	 */
	private static Set<BitmapWorkerTask> taskCollection;
	/**
	 * Holds only the most recently started task.
	 */
	private static BitmapWorkerTask task;
	
	private static Set<BitmapWorkerTask> getTaskCollection() {
		if (taskCollection == null) {
			taskCollection = new HashSet<BitmapWorkerTask>();
		}
		return taskCollection;
	}
	
	/**
	 * Returns at once in both branches; on a cache miss the real image reaches imageView only
	 * through onPostExecute.
	 */
	public static Bitmap getBitmap(String picName,ImageView imageView,float img_w,float img_h){
		Bitmap bitmap = JjrApplication.getBitmapFromMemoryCache(picName);
		
		if (bitmap != null) {
			return doodleBitmap(bitmap, img_w, img_h);
		} else {
			task = new BitmapWorkerTask(imageView,img_w,img_h);
			getTaskCollection().add(task);
			task.execute(picName);
			return doodleBitmap(JjrApplication.getDefaultBitmap(), img_w, img_h);
		}
	}
	
	/**
	 * Never starts a load, so it returns null for any image not already cached.
	 */
	public static Bitmap getShareBitmap(String picName,float img_w,float img_h){
		Bitmap bitmap = JjrApplication.getBitmapFromMemoryCache(picName);
		if (bitmap != null) {
			return doodleBitmap(bitmap, img_w, img_h);
		}
		return null;
	}

	public static Bitmap doodleBitmap(Bitmap scrBitmap,
			float bgWidth, float bgHeight) {
		// A zero box size returns the source unscaled rather than creating an empty bitmap.
		if (bgWidth == 0 || bgHeight == 0) {
			return scrBitmap;
		}

		/** 缩放原图片 */
		int origWidth = scrBitmap.getWidth();
		int origHeight = scrBitmap.getHeight();

		float scalePercent = bgWidth / origWidth;

		// Scales by the longer side: 200x100 into a 100x100 box gives 0.5, so it becomes 100x50
		// and is drawn at y = 25.
		if (origWidth >= origHeight) {
			scalePercent = bgWidth / origWidth;
		} else {
			scalePercent = bgHeight / origHeight;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scalePercent, scalePercent);
		scrBitmap = Bitmap.createBitmap(scrBitmap, 0, 0, origWidth, origHeight,
				matrix, true);

		/** 在背景图片上添加原图片 */
		Bitmap bmp = Bitmap.createBitmap((int) bgWidth, (int) bgHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		float x = (bgWidth - scrBitmap.getWidth()) / 2;
		float y = (bgHeight - scrBitmap.getHeight()) / 2;
		canvas.drawBitmap(scrBitmap, x, y, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bmp;
	}
	
	static class BitmapWorkerTask extends AsyncTask<String, ImageView, Bitmap> {

		private float img_w;
		private float img_h;
		private ImageView iv;
		private String imageUrl;

		public BitmapWorkerTask(ImageView iv, float img_w, float img_h) {
			this.img_w = img_w;
			this.img_h = img_h;
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// Tries the local copy first and downloads only when decoding that file yields null; a
			// failed download leaves the result null.
			imageUrl = params[0];
			Bitmap bitmap = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory()
					+ "//fsl/image/"
					+ StringUtil.getImgNameFormUrl(imageUrl));
			if (bitmap == null) {
				try {
					bitmap = FileUtil.downloadBitmap(imageUrl);
				} catch (Exception e) {
					bitmap = null;
					e.printStackTrace();
				}
			}

			if (bitmap != null) {
				// Cached under the URL key, the same key getBitmap looks up, so the next request
				// for this image returns synchronously.
				JjrApplication.addBitmapToMemoryCache(imageUrl, bitmap);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			if (bitmap != null) {
				iv.setImageBitmap(doodleBitmap(bitmap, img_w, img_h));
				// Removed only on success; a task whose load failed stays in the set.
				getTaskCollection().remove(this);
			}
		}
	}
}
