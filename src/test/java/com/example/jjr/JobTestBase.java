package com.example.jjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.jjr.activity.MainFrameActivity;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.CountDownUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.AgentServer;

/**
 * Does the host's part for every job test: a device id, the back-end stand-in on 127.0.0.1, and
 * the process-wide state a fresh start of the app would have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected AgentServer server;

	@Before
	public void startBackEnd() throws IOException {
		server = AgentServer.start(0);
		GlobalData.httpPre = server.url();
		GlobalData.photoPre = server.url() + "uploads/";
		GlobalData.token = "";
		GlobalData.agentInformation = null;
		GlobalData.isFirstLoginin = true;
		CountDownUtils.isFinished = true;
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
	}

	@After
	public void stopBackEnd() {
		server.stop();
	}

	/** Runs the main looper, letting the worker threads answer, until the condition holds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The next screen the app starts, which must be `screen`, started as Android would. */
	protected static <T extends Activity> T next(Class<T> screen) throws Exception {
		Intent intent = nextIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static Intent nextIntent() throws Exception {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return started[0];
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Presses and releases the back key, as Android delivers it. */
	protected static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Waits until a toast with this text has been shown. */
	protected static void awaitToast(String message) throws Exception {
		await(() -> ShadowToast.showedToast(message));
	}

	/** Types the phone and password on the login screen and taps 登录. */
	protected static void login(MainActivity screen, String phone, String password) {
		type(screen, R.id.login_phonenumber, phone);
		type(screen, R.id.login_password, password);
		click(screen, R.id.login_btn);
	}

	/** Logs the demo agent in on the login screen; returns the main frame once "mine" has loaded. */
	protected static MainFrameActivity loginDemo() throws Exception {
		login(Robolectric.setupActivity(MainActivity.class), AgentServer.DEMO_PHONE, AgentServer.DEMO_PASSWORD);
		MainFrameActivity frame = next(MainFrameActivity.class);
		await(() -> GlobalData.agentInformation != null);
		return frame;
	}
}
