/*
 * Launch screen that first stores the device ID, its MD5 and the saved token in GlobalData, then
 * either forwards to MainActivity or shows an intro pager. If the "isSecondStart" preference holds
 * anything other than null or "no", the ad image is shown and MainActivity opens at once when a
 * token is saved, or after two seconds when none is. Otherwise a ViewPager shows one full-screen
 * image page per entry in pics, followed by a last page whose button stores the flag and opens
 * MainActivity. Bitmaps decoded for the pager are recycled in onDestroy.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.TelephonyManager;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.jjr.MainActivity;
import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.Md5digest;
import com.example.jjr.util.PreferencesUtil;
import com.example.jjr.widget.ViewPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 过度界面
 * **/
public class LanchActivity extends Activity implements OnClickListener,
		OnPageChangeListener {
	private ViewPager viewPager;
	private ViewPagerAdapter vpAdapter;
	private ArrayList<View> views;
	/**
	 * The order of this array is the page order, and its length sizes bitmaps.
	 */
	private static final int[] pics = { R.drawable.start_first,
			R.drawable.start_second
			};
	// 当前显示的页面
	private int currentIndex;
	// 引导页最后一页
	private View lastView;
	// 上下文
	private Context context;
	// 当前界面图片
	private ImageView lastImage;
	/**
	 * Any value other than null or "no" counts as a repeat launch and skips the intro pager.
	 */
	private String isSecondStart;
	// 获去广告图片
	private ImageView adImageView;
	// 判断是否登录
	boolean isLogin;
	Bitmap bmp = null;
	private Bitmap[] bitmaps = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.launch);
		System.out.println("这里是加载页面初始化+++++++");
		context = this;
		lastImage = (ImageView) findViewById(R.id.ad_imageview);
		isSecondStart = PreferencesUtil.getStringByKey(context, "isSecondStart");
		if (isSecondStart != null && !"no".equals(isSecondStart)) {
			lastImage.setVisibility(View.VISIBLE);
		}
		
		// 获取设备ID
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The raw device ID and its MD5 are kept in GlobalData static fields.
		GlobalData.device_id = tm.getDeviceId();
		GlobalData.digest_deviceID = Md5digest
						.md5(GlobalData.device_id);
		GlobalData.token = PreferencesUtil.getStringByKey(this,
				"token");
		System.out.println("这里是设备测试" + GlobalData.device_id);
		// Logged in means the saved token is non-null and non-empty.
		isLogin = PreferencesUtil.getStringByKey(this, "token") != null
				&& !PreferencesUtil.getStringByKey(this, "token")
						.equals("");
		if (isSecondStart != null && !"no".equals(isSecondStart)) {
			// 如果是已经登录的话，直接进入我的页面
			if (isLogin) {
				// Even with a delay of 0, the runnable is posted to the main message queue, so
				// navigation runs after onCreate returns.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						System.out.println("这里是线程睡眠测试");
						// The token is read again when the runnable runs and copied into
						// GlobalData before MainActivity starts.
						GlobalData.token = PreferencesUtil
								.getStringByKey(LanchActivity.this,
										"token");
						// 给出标志判断隐藏加载界面
						PreferencesUtil.putStringContent(
								LanchActivity.this, "isSecondStart", "yes");
						Intent intent = new Intent(
								LanchActivity.this, MainActivity.class);
						LanchActivity.this.startActivity(intent);
						System.out.println("这里是欢迎页跳入我的页");
						LanchActivity.this.finish();
					}
				}, 0);
			}
			// 如果是没有登录，直接进入登录页面
			else {
				Handler handler = new Handler();
				// The 2000 ms delay keeps the launch image on screen for two seconds before
				// MainActivity opens when no token is saved.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						System.out.println("这里是线程睡眠测试");
						// 给出标志判断隐藏加载界面
						PreferencesUtil.putStringContent(
								LanchActivity.this, "isSecondStart", "yes");
						Intent intent = new Intent(
								LanchActivity.this, MainActivity.class);
						LanchActivity.this.startActivity(intent);
						System.out.println("这里是欢迎页跳入登录页");
						LanchActivity.this.finish();
					}
				}, 2000);
			}
		} else {
			initIntroductionView();
		}
		SysApplication.getInstance().addActivity(this);
	}

	/**
	 * 视图初始化
	 *
	 */
	private void initIntroductionView() {
		views = new ArrayList<View>();
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		initData();
	}

	/**
	 * 数据初始化
	 *
	 */
	private void initData() {

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// One bitmap per picture, kept in a field so onDestroy can recycle them.
		bitmaps = new Bitmap[pics.length];

		for (int i = 0; i < pics.length; i++) {

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			InputStream in = getResources().openRawResource(pics[i]);
			// The stream is closed right after decoding; a close failure is only printed.
			bitmaps[i] = BitmapFactory.decodeStream(in);
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			iv.setImageBitmap(bitmaps[i]);
			// FIT_XY stretches each image to fill its page whatever its aspect ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			views.add(iv);
		}
		getLastView();
		// The button page is added after the image pages, so with two pictures it is page index 2
		// of 3.
		views.add(lastView);
		vpAdapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	// 获取引导页最后一页
	public void getLastView() {
		try {
			lastView = LayoutInflater.from(context).inflate(
					R.layout.launch_last, null);
			Button goMainBtn = (Button) lastView
					.findViewById(R.id.goMainBtn);
			goMainBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 给出标志判断隐藏加载界面
					PreferencesUtil.putStringContent("isSecondStart",
							"yes");
					isSecondStart = PreferencesUtil.getStringByKey(
							LanchActivity.this.context, "isSecondStart");
					Intent intent = new Intent(LanchActivity.this,
							MainActivity.class);
					// Unlike the delayed paths in onCreate, this path does not finish
					// LanchActivity, so it stays in the back stack.
					LanchActivity.this.startActivity(intent);
				}
			});
		} catch (InflateException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * The pager reports page changes here, but none of these callbacks act on them.
	 */
	@Override
	public void onPageSelected(int arg0) {
		
	}
	@Override
	protected void onDestroy() {
		// bitmaps is only filled on the intro path; on a repeat launch it stays null and nothing
		// is recycled.
		if (bitmaps!=null) {
			for (int i=0;i<bitmaps.length;i++) {
				bitmaps[i].recycle();
			}
		}
		super.onDestroy();
	}

}
