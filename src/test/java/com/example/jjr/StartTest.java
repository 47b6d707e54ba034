package com.example.jjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.jjr.activity.LanchActivity;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.Md5digest;
import com.example.jjr.util.PreferencesUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start, guide pages on a first start, straight on later. */
public class StartTest extends JobTestBase {

	@Test
	public void firstStartShowsTheGuideWhoseLastPageOpensLogin() throws Exception {
		LanchActivity lanch = Robolectric.buildActivity(LanchActivity.class).setup().get();
		assertEquals(Md5digest.md5("860000000000001"), GlobalData.digest_deviceID);
		ViewPager pager = (ViewPager) lanch.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		View goMain = pager.findViewById(R.id.goMainBtn);
		goMain.performClick();
		next(MainActivity.class);
		assertEquals("yes", PreferencesUtil.getStringByKey(lanch, "isSecondStart"));
	}

	@Test
	public void laterStartGoesOnToLogin() throws Exception {
		PreferencesUtil.putStringContent(RuntimeEnvironment.getApplication(), "isSecondStart", "yes");
		PreferencesUtil.putStringContent(RuntimeEnvironment.getApplication(), "token", "t1");
		LanchActivity lanch = Robolectric.buildActivity(LanchActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertTrue(lanch.isFinishing());
		assertEquals("t1", GlobalData.token);
		next(MainActivity.class);
	}

	@Test
	public void laterStartWithoutTokenWaitsTwoSeconds() throws Exception {
		PreferencesUtil.putStringContent(RuntimeEnvironment.getApplication(), "isSecondStart", "yes");
		LanchActivity lanch = Robolectric.buildActivity(LanchActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(lanch).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		next(MainActivity.class);
	}
}
