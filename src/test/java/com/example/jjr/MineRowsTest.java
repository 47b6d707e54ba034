package com.example.jjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.example.jjr.activity.*;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.PreferencesUtil;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import stubs.AgentServer;

/** Shake, invite colleagues, feedback and settings, each opened from its row on the mine page. */
public class MineRowsTest extends JobTestBase {
	private static final String PHONE = AgentServer.DEMO_PHONE;

	private static <T extends Activity> T open(int row, Class<T> screen) throws Exception {
		click(loginDemo(), row);
		return next(screen);
	}

	private static Object system(String name) {
		return RuntimeEnvironment.getApplication().getSystemService(name);
	}

	private static void sense(float... values) {
		shadowOf((SensorManager) system(Context.SENSOR_SERVICE)).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(values).build());
	}

	/** Shakes a new shake screen (one asks at most once per 5 s). */
	private static void shakeAgain() {
		Robolectric.setupActivity(ShakeActivity.class);
		sense(30, 0, 0);
	}

	/** A gentle move is no shake; a shake vibrates, wins an award and shows it; a closed screen stops listening. */
	@Test
	public void shakeWinsAnAward() throws Exception {
		click(loginDemo(), R.id.my_yaoqianshu);
		ActivityController<ShakeActivity> shake = Robolectric.buildActivity(ShakeActivity.class, nextIntent()).setup();
		Vibrator vibrator = (Vibrator) system(Context.VIBRATOR_SERVICE);
		sense(0, 0, 9.8f);
		assertFalse(shadowOf(vibrator).isVibrating());
		sense(30, 0, 0);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		next(ShakingDoneHint.class);
		assertTrue(new BigDecimal(server.balance(PHONE)).compareTo(new BigDecimal("1000.00")) > 0);
		click(shake.get(), R.id.shake_back);
		shake.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the vibration ends
		assertFalse(shadowOf(vibrator).isVibrating());
		sense(30, 0, 0);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	/** A second shake in the same round is refused and credits nothing. */
	@Test
	public void secondShakeOfARoundIsRefused() throws Exception {
		loginDemo();
		shakeAgain();
		next(ShakingDoneHint.class);
		String balance = server.balance(PHONE);
		shakeAgain();
		next(HaveShakedHint.class);
		assertEquals(balance, server.balance(PHONE));
	}

	/** Outside the round's hours, then with the round's pool used up. */
	@Test
	public void shakeOutsideHoursOrWithEmptyPoolIsRefused() throws Exception {
		server.shakePool = 0;
		server.shakeFromHour = server.shakeToHour = 0;
		loginDemo();
		shakeAgain();
		next(NotTimeForShakingHint.class);
		server.shakeToHour = 24;
		shakeAgain();
		next(LateForShakingHint.class);
		assertEquals("1000.00", server.balance(PHONE));
	}

	/** The share hint sends an invitation carrying the agent's phone, or closes. */
	@Test
	public void inviteSharesThePhoneAsCode() throws Exception {
		InviteColleaguesActivity invite = open(R.id.mine_invite_colleagues, InviteColleaguesActivity.class);
		click(invite, R.id.share_to_friends);
		ShareHintActivity hint = next(ShareHintActivity.class);
		click(hint, R.id.share_hint_send);
		Intent send = nextIntent();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(PHONE));
		click(invite, R.id.share_to_friends);
		hint = next(ShareHintActivity.class);
		click(hint, R.id.share_hint_close);
		assertTrue(hint.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Empty advice is refused unsent; advice is sent and the input cleared. */
	@Test
	public void feedbackIsSent() throws Exception {
		AdviceFeedbackActivity advice = open(R.id.mine_advice_feedback, AdviceFeedbackActivity.class);
		Object dialog = ShadowDialog.getLatestDialog();
		type(advice, R.id.advice_input, "  ");
		click(advice, R.id.advice_submit_btn);
		awaitToast("请您输入反馈意见！");
		assertSame(dialog, ShadowDialog.getLatestDialog());
		type(advice, R.id.advice_input, "希望增加提现到账提醒");
		click(advice, R.id.advice_submit_btn);
		awaitToast("提交成功！");
		assertEquals("", text(advice, R.id.advice_input));
	}

	/** A wrong old password fails; the right one changes it, and the new one logs in. */
	@Test
	public void changePassword() throws Exception {
		click(open(R.id.mine_reset_password, SetActivity.class), R.id.reset_passowrd_relativelayput);
		ResetPasswordActivity reset = next(ResetPasswordActivity.class);
		type(reset, R.id.reset_old, "999999");
		type(reset, R.id.reset_new, "65&43+21");
		type(reset, R.id.reset_confirmnew, "65&43+21");
		click(reset, R.id.modify_password_button);
		awaitToast("修改失败！");
		type(reset, R.id.reset_old, AgentServer.DEMO_PASSWORD);
		click(reset, R.id.modify_password_button);
		login(next(MainActivity.class), PHONE, "65&43+21");
		next(MainFrameActivity.class);
	}

	/** Logging out opens the login, clears the stored password and ends the token. */
	@Test
	public void logOut() throws Exception {
		SetActivity set = open(R.id.mine_reset_password, SetActivity.class);
		String token = GlobalData.token;
		click(set, R.id.mine_eixt_button);
		awaitToast("退出成功！");
		next(MainActivity.class);
		assertEquals("", PreferencesUtil.getStringByKey(set, "password"));
		String reply = HttpRequest.sendPost(server.url() + "index.php/AndroidAg/agMyapp",
				"device_id=" + GlobalData.digest_deviceID + "&access_token=" + token);
		assertTrue(reply, reply.contains("\"status\":\"0\""));
	}
}
