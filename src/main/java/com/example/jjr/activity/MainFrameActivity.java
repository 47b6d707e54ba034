/*
 * Hosts the three bottom tabs: each tab area swaps its fragment into content_view and switches the
 * icons, starting on MineFragment. onCreate stores the screen size in public static fields and the
 * fragment manager in a static field. changeFragment is static and uses that manager, so it only
 * works after onCreate has run. The back key asks for confirmation, then finishes and calls
 * SysApplication.exit.
 */
package com.example.jjr.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;

/***
 * 整个上树结构Activity
 * ***/
@SuppressLint("NewApi")
public class MainFrameActivity extends FragmentActivity implements
		OnClickListener {
	// 文字按钮
	private LinearLayout monthPayment, account, mine;
	// 图标按钮
	public static ImageView monthPaymentImg, accountImg, mineImg;
	// 每月还款模块
	private CostTrailFragment cost_trail;
	// 我的界面
	private MineFragment mineFragment;
	// 账户界面模块
	private AccountMainFragment account_main;
	/**
	 * Set in onCreate; changeFragment depends on it being set.
	 */
	private static FragmentManager fragmentManager;
	/**
	 * Updated by every changeFragment call.
	 */
	private static Fragment currentFragment;
	/**
	 * Screen width and height in pixels, taken from the default display when this activity is
	 * created.
	 */
	public static int deviceWidth;
	public static int deviceHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_fm);
		WindowManager manager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;
		fragmentManager = getSupportFragmentManager();
		initView();
		SysApplication.getInstance().addActivity(this);
	}

	private void initView() {
		monthPaymentImg = (ImageView) findViewById(R.id.monthlyPayment_img);
		accountImg = (ImageView) findViewById(R.id.account_img);
		mineImg = (ImageView) findViewById(R.id.mine_img);
		//文字显示
		monthPayment = (LinearLayout) findViewById(R.id.monthlyPayment);
		account = (LinearLayout) findViewById(R.id.account);
		mine = (LinearLayout) findViewById(R.id.mine);
		monthPayment.setOnClickListener(this);
		account.setOnClickListener(this);
		mine.setOnClickListener(this);
		mineFragment = new MineFragment();
		changeFragment(mineFragment);
		currentFragment = mineFragment;

	}

	public static void changeFragment(Fragment fragment) {
		FragmentTransaction trans = fragmentManager.beginTransaction();
		// replace removes whatever fragment is in content_view, so each tab switch discards the
		// previous tab's fragment.
		trans.replace(R.id.content_view, fragment);
		trans.commit();
		currentFragment = fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 退出程序提示框
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The dialog is shown on key down, and the event is not passed to super, which would
			// close the screen.
			new AlertDialog.Builder(this).setTitle("温馨提示：")
					.setMessage("您确定退出程序吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						// "确定"按钮退出程序
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The frame finishes itself first, then SysApplication.exit runs.
							MainFrameActivity.this.finish();
							SysApplication.getInstance().exit();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						// "取消"按钮关闭对话框
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 每月还款
		case R.id.monthlyPayment:
			// A tab's fragment is reused only while its field is set, and each switch nulls the
			// other two fields. For example, going mine, then account, then mine again builds a
			// second MineFragment.
			if (cost_trail == null) {
				cost_trail = new CostTrailFragment();
			}
			changeFragment(cost_trail);
			mineFragment = null;
			account_main = null;
			// The selected tab gets its pressed icon and the other two get their unpressed icons;
			// the same pattern repeats in every case.
			monthPaymentImg
					.setImageResource(R.drawable.icon_monthlypay_press);
			mineImg.setImageResource(R.drawable.icon_mine_nopress);
			accountImg.setImageResource(R.drawable.icon_account_nopress);
			break;
		// 帐户
		case R.id.account:
			if (account_main == null) {
				account_main = new AccountMainFragment();
			}
			changeFragment(account_main);
			cost_trail = null;
			mineFragment = null;
			accountImg.setImageResource(R.drawable.icon_account_press);
			monthPaymentImg
					.setImageResource(R.drawable.icon_monthlypay_nopress);
			mineImg.setImageResource(R.drawable.icon_mine_nopress);
			break;
		// 我的
		case R.id.mine:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
			}
			changeFragment(mineFragment);
			account_main = null;
			cost_trail = null;
			monthPaymentImg
					.setImageResource(R.drawable.icon_monthlypay_nopress);
			mineImg.setImageResource(R.drawable.icon_mine_press);
			accountImg.setImageResource(R.drawable.icon_account_nopress);
			break;
		default:
			break;
		}
	}


}
