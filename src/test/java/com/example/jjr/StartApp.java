package com.example.jjr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.example.jjr.activity.LanchActivity;
import com.example.jjr.model.GlobalData;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.AgentServer;

/**
 * The start (mvn -B test -Dtest=StartApp): Robolectric plays Android. It sets the device id, points
 * the app at the back-end stand-in, launches LanchActivity and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AgentServer server = AgentServer.start(0);
		GlobalData.httpPre = server.url();
		GlobalData.photoPre = server.url() + "uploads/";
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		Activity lanch = Robolectric.buildActivity(LanchActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(lanch).getNextStartedActivity();
		System.out.println("LanchActivity reached: " + (next == null
				? "the guide of LanchActivity" : next.getComponent().getClassName()));
		server.stop();
	}
}
