/*
 * Shows a dialog-style screen with a manager's name, phone number and photo, all taken from intent
 * extras, and lets the user call that number or close the screen. initView configures the
 * process-wide ImageLoader. It then loads the photo from GlobalData.photoPre plus the photo extra,
 * with rounded corners and a fade-in the first time that image is shown.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.model.GlobalData;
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

public class ConnectManagerHintActivity extends Activity implements
		View.OnClickListener
{
	ImageLoaderConfiguration config;
	DisplayImageOptions options;
	private ImageView photo;
	private ImageButton closeBtn;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	private Button callBtn;
	private TextView number, name;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_layout);
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	public void initView()
	{
		// memoryCacheExtraOptions caps the size that images are decoded to for the memory cache at
		// 60 by 60 pixels.
		config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(60, 60).build();
		ImageLoader.getInstance().init(config);
		// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888. The loading image
		// shows while the photo loads and the no-picture image shows on failure.
		// RoundedBitmapDisplayer rounds the corners with a radius of 10 pixels.
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.pic_loading)
				.showImageForEmptyUri(R.drawable.pic_nopicture)
				.showImageOnFail(R.drawable.pic_nopicture).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();
		closeBtn = (ImageButton) findViewById(R.id.hint_manager_close);
		callBtn = (Button) findViewById(R.id.hint_manager_call);
		closeBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		number = (TextView) findViewById(R.id.manage_phone_number);
		name = (TextView) findViewById(R.id.manage_name);
		photo = (ImageView) findViewById(R.id.manage_photo);
		String managerName = getIntent().getStringExtra("manager");
		String photoPath = getIntent().getStringExtra("managerphoto");
		name.setText(managerName);
		number.setText(getIntent().getStringExtra("managerphone"));
		// The prefix means the URI is never empty, so the empty-URI image option never
		// applies here.
		ImageLoader.getInstance().displayImage(
				GlobalData.photoPre + photoPath, photo,
				options, animateFirstListener);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.hint_manager_close:
			finish();
			break;
		case R.id.hint_manager_call:
			// ACTION_CALL dials the shown number at once, with no confirmation step, and needs the
			// CALL_PHONE permission at runtime.
			Intent intentcall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ number.getText().toString()));
			startActivity(intentcall);
			break;
		default:
			break;
		}
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
	 * the same URI are left to the configured displayer.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener
	{

		/**
		 * Static and wrapped by synchronizedList, so every listener instance shares it and each
		 * call locks the list; entries are only added, so it grows for the life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					imageView.setImageBitmap(loadedImage);
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
