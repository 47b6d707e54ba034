/*
 * Sets up process-wide state when the app starts and hands it out through static fields and
 * getters. onCreate stores the application context and creates the storage folders. It then sizes
 * a bitmap memory cache, reads the auto-load preference and Wi-Fi state, and puts the screen size
 * into GlobalData and the device id into IMEI. The static getters rely on the context or cache set
 * there, so they belong after onCreate. The cache, the shared Volley queue and the two placeholder
 * bitmaps are created once and reused by every caller.
 */
package com.example.jjr.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.jjr.R;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.DeviceUtil;
import com.example.jjr.util.PreferencesUtil;

import java.io.File;

public class JjrApplication extends Application {
	private static final String TAG = "JPush";
	/**
	 * Folder paths are relative to the external storage root; only the root, image and video
	 * folders are created at startup.
	 */
	public static final String ROOTDIRPATH = "/fsl/";
	public static final String APK_PATH = "/fsl/update/";
	public static final String IMG_PATH = "/fsl/image/";
	public static final String VIDEO_PATH = "/fsl/video/";
	public static final String CACHE_PATH = "/fsl/cache/";

	private static Context context;

	private static LruCache<String, Bitmap> mMemoryCache;

	private static RequestQueue requestQueue;
	public static Bitmap defaultBitmap = null;
	public static Bitmap errorBitmap = null;
	public static boolean autoLoad = true;
	public static boolean isWifi = false;
	public static String IMEI = "";

	@Override
	public void onCreate() {
		super.onCreate();


		context = this;
		createRootDirectory();
		// 获取最大的运行内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// 设置图片缓存大小为程序最大可用内存的1/4
		int cacheSize = maxMemory / 4;
		// sizeOf reports bytes, matching maxMemory's unit, so the cap is a byte budget. With a 256
		// MB heap the limit is 64 MB, and one 1080x1920 ARGB_8888 bitmap (8,294,400 bytes) uses
		// about an eighth of it.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}

		};
		// parseBoolean gives true only for "true" in any letter case; any other stored value,
		// including null, makes this false and overrides the field's initial true.
		autoLoad = Boolean.parseBoolean(PreferencesUtil.getStringByKey(context, "auto_load"));
		// Sampled once here at startup.
		isWifi = DeviceUtil.isWifiConnected(context);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Pixel size of the default display, shared through GlobalData.
		GlobalData.deviceWidth = dm.widthPixels;
		GlobalData.deviceHeight = dm.heightPixels;
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(TELEPHONY_SERVICE);

			IMEI = tm.getDeviceId();

		} catch (Exception e) {
			// IMEI stays empty when the device id is unavailable
		}
	}

	/**
	 * mkdirs also creates missing parent folders. The extra "/" before each path gives a double
	 * slash, which File normalizes away.
	 */
	private void createRootDirectory() {
		File rootDir = new File(Environment.getExternalStorageDirectory() + "/"
				+ ROOTDIRPATH);
		if (!rootDir.exists() || !rootDir.isDirectory()) {
			rootDir.mkdirs();
		}
		File imageDir = new File(
				Environment.getExternalStorageDirectory() + "/" + IMG_PATH);
		if (!imageDir.exists() || !imageDir.isDirectory()) {
			imageDir.mkdirs();
		}
		File videoDir = new File(
				Environment.getExternalStorageDirectory() + "/" + VIDEO_PATH);
		if (!videoDir.exists() || !videoDir.isDirectory()) {
			videoDir.mkdirs();
		}
	}

	public static Context getContext() {
		return context;
	}

	/** 返回一个RequestQueue对象 **/
	public static RequestQueue getRequestQueue() {
		// Created lazily on the first call and then shared; it needs context, so this must run
		// after onCreate.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	public static Bitmap getDefaultBitmap() {
		// Decoded again when absent or recycled, for example after the shared instance was
		// recycled elsewhere.
		if (defaultBitmap == null || defaultBitmap.isRecycled()) {
			defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pic_loading);
		}

		return defaultBitmap;
	}

	public static Bitmap getErrorBitmap() {
		if (errorBitmap == null || errorBitmap.isRecycled()) {
			errorBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.pic_nopicture);
		}

		return errorBitmap;
	}

	public static Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Null keys or bitmaps are ignored, and an existing entry for the key is kept rather than
	 * replaced.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			if (getBitmapFromMemoryCache(key) == null)
				mMemoryCache.put(key, bitmap);
		}
	}
	
	public static void removeBitmapToMemoryCache(String key){
		if(key == null){
			System.out.println("key 为null ");
		}else {
			// The removed bitmap is recycled, so no view may still draw it afterwards.
			Bitmap bitmap = mMemoryCache.remove(key);
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
				System.gc();
				System.out.println("删除了: " + key);
			}
		}
	}
	

}
