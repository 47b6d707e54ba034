/*
 * Turns device shakes into prize requests. Each shake reported by SensorManagerHelper vibrates for
 * 1000 ms and plays a two-image animation. A server request is sent only when more than 5000 ms
 * have passed since the previous shake. The worker thread stores the server's message text and
 * sends a result code to shakeHandler on the main thread, which opens one of four hint screens.
 * The handler is built before initView registers the shake listener, and the sensor helper is
 * stopped in onDestroy.
 */
package com.example.jjr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.jjr.R;
import com.example.jjr.application.SysApplication;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.SensorManagerHelper;
import com.example.jjr.util.VibratorUtil;

import org.json.JSONObject;

public class ShakeActivity extends Activity implements View.OnClickListener{

	private RelativeLayout backBtn;//返回按钮
	private ImageView image1, image2;
	private Thread shakeThread;
	private Handler shakeHandler;
	/**
	 * Starting at 0 means the first shake always passes the 5000 ms check, because the current
	 * epoch time is far larger.
	 */
	private long lasttime = 0;
	private SensorManagerHelper sensorHelper;
	/**
	 * message is written by the worker thread and read by shakeHandler. If a request throws before
	 * the message is assigned, this keeps the previous request's text.
	 */
	private String message;
	private static final int SHAKE_SUCCESS = 0;
	private static final int SHAKE_FAIL = 1;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.shake_activity);
	  // initHandler runs first so shakeHandler exists before any shake can trigger shakeForLuck.
	  initHandler();
	  initView();
	  SysApplication.getInstance().addActivity(this);
    }

    private void initView(){
    	
    	backBtn = (RelativeLayout)findViewById(R.id.shake_back);
    	backBtn.setOnClickListener(this);
    	
    	image1 = (ImageView)findViewById(R.id.image1);
    	image2 = (ImageView)findViewById(R.id.image2);
    	sensorHelper = new SensorManagerHelper(ShakeActivity.this);
    	sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
			
			@Override
			public void onShake() {
				System.out.println("shake");
				VibratorUtil.Vibrate(ShakeActivity.this, 1000);
				initAnim();
				long currenttime = System.currentTimeMillis();
				// 5秒内只请求一次
				if (currenttime -lasttime > 5000) {
					shakeForLuck();
				}
				lasttime = System.currentTimeMillis();
			}
		});
    	SysApplication.getInstance().addActivity(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the shake listening that initView set up when the activity is destroyed.
    	sensorHelper.stop();
    }

    private void initHandler(){
    	
    	shakeHandler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				switch(msg.what){
				case SHAKE_SUCCESS:
					Intent intent = new Intent(ShakeActivity.this, ShakingDoneHint.class);
					startActivity(intent);
					break;
				case SHAKE_FAIL:
					// The server text is matched exactly. Two known texts lead to their own hint
					// screens, and anything else, including null, opens NotTimeForShakingHint.
					if ("来晚了，被别的经纪人摇完了".equals(message)) {
						Intent intentwrong = new Intent(ShakeActivity.this, LateForShakingHint.class);
						startActivity(intentwrong);
					}
					else if ("已经摇过了，请下次再来".equals(message)) {
						Intent intentwrong = new Intent(ShakeActivity.this, HaveShakedHint.class);
						startActivity(intentwrong);
					}else {
						Intent intentwrong = new Intent(ShakeActivity.this, NotTimeForShakingHint.class);
						startActivity(intentwrong);

					}
					break;
				}
			}
		};
    }
    
    private void shakeForLuck(){
    	
    	shakeThread = new Thread(){
    		// Each thread owns one Message and sends it exactly once, whatever the outcome.
    		Message msg = new Message();
			public void run() {
				try{
					String returnDataCode = HttpRequest.sendPost(GlobalData.httpPre + "index.php/AndroidAg/ShakeAward", "device_id="+GlobalData.digest_deviceID+"&access_token="+GlobalData.token);
					JSONObject object = new JSONObject(returnDataCode);
					String status = object.getString("status");
					// The message key is read before status is checked. If it is missing,
					// getString throws and the catch reports SHAKE_FAIL.
					message = object.getString("message");
					if (status.equals("1")) {
						String success = object.getString("success");
						if (success.equals("1")) {
							msg.what = SHAKE_SUCCESS;
							shakeHandler.sendMessage(msg);
						}else {
							msg.what = SHAKE_FAIL;
							shakeHandler.sendMessage(msg);
						}
					}
					else {
						msg.what = SHAKE_FAIL;
						shakeHandler.sendMessage(msg);
					}
				}catch (Exception e) {
					e.printStackTrace();
					msg.what = SHAKE_FAIL;
					shakeHandler.sendMessage(msg);
				}
			}
		};
		shakeThread.start();
    }
    
    private void initAnim2() {
    	TranslateAnimation translateAnimation = new TranslateAnimation(150,350, 50, 50);
        translateAnimation.setDuration(300);
        translateAnimation.setRepeatCount(Animation.INFINITE); 
        translateAnimation.setRepeatMode(Animation.REVERSE); 
        image2.setAnimation(translateAnimation);
        translateAnimation.start();
	}
    
    public void initAnim() {
    	// The true argument makes the animations in the set share one interpolator.
    	AnimationSet animup = new AnimationSet(true);
		// image1 rises by half its own height over 1000 ms, then falls back by the same amount
		// during the next 1000 ms. The net offset is -0.5 + 0.5 = 0, so it ends where it started.
		// image2 does the mirror image: down, then up.
		TranslateAnimation mup0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.5f);
		mup0.setDuration(1000);
		
		TranslateAnimation mup1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.5f);
		mup1.setDuration(1000);
		// The 1000 ms offset makes the return move start exactly when the first move ends.
		mup1.setStartOffset(1000); //延迟时间
		
		animup.addAnimation(mup0);
		animup.addAnimation(mup1);
		
		image1.startAnimation(animup);
		
		
		AnimationSet animdn = new AnimationSet(true);
		
		TranslateAnimation mdn0 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0.5f);
		mdn0.setDuration(1000);
		
		TranslateAnimation mdn1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, -0.5f);
		mdn1.setDuration(1000);
		mdn1.setStartOffset(1000);
		
		animdn.addAnimation(mdn0);
		animdn.addAnimation(mdn1);
		
		image2.startAnimation(animdn);
		
		System.out.println("dhuashake");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		// There is no break, but this is the last case, so control falls straight to super,
    		// which still receives the back key after finish.
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.shake_back:
			finish();
			break;
		}
	}
}
