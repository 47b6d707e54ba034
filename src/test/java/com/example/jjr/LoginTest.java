package com.example.jjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.example.jjr.activity.DynamicLoginActivity;
import com.example.jjr.activity.FindPasswordActivity;
import com.example.jjr.activity.FindPasswordNextActivity;
import com.example.jjr.activity.MainFrameActivity;
import com.example.jjr.activity.RegistActivity;
import com.example.jjr.model.GlobalData;
import com.example.jjr.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AgentServer;

/** Password login, register, SMS login, find password. */
public class LoginTest extends JobTestBase {
	private static final String NEW_PHONE = "17712345678";

	private static String pref(String key) {
		Context app = RuntimeEnvironment.getApplication();
		return PreferencesUtil.getStringByKey(app, key);
	}

	/** Waits until the main frame's mine page has loaded with the stored token, which the stand-in accepted. */
	private static void assertLoggedIn(String phone) throws Exception {
		next(MainFrameActivity.class);
		await(() -> GlobalData.agentInformation != null);
		assertFalse(GlobalData.token.isEmpty());
		assertEquals(GlobalData.token, pref("token"));
		assertEquals(phone, pref("phone"));
	}

	/** The code the stand-in sent, once it has. */
	private String sms(String phone) throws Exception {
		await(() -> server.lastSms(phone) != null);
		return server.lastSms(phone);
	}

	private static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}

	/** Password login stores the token and opens the frame; back, 确定 closes every screen. */
	@Test
	public void passwordLoginThenExitClosesEveryScreen() throws Exception {
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		login(login, AgentServer.DEMO_PHONE, AgentServer.DEMO_PASSWORD);
		MainFrameActivity frame = next(MainFrameActivity.class);
		await(() -> GlobalData.agentInformation != null);
		assertFalse(GlobalData.token.isEmpty());
		assertEquals(GlobalData.token, pref("token"));

		pressBack(login);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出程序吗？", shadowOf(exit).getMessage().toString());
		assertFalse(login.isFinishing()); // the dialog decides
		assertFalse(frame.isFinishing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> true);
		assertTrue(login.isFinishing());
		assertTrue(frame.isFinishing());
	}

	/** Password login rules: phone and password checks send nothing; a 181 number is sent; a wrong password shows the stand-in's text. */
	@Test
	public void loginChecksInputAndShowsServerRefusal() throws Exception {
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		String[][] cases = {{"", "123456", "请输入您的手机号码！"}, {"12012345678", "123456", "请输入正确的手机号码！"},
				{AgentServer.DEMO_PHONE, "", "请输入密码！"}, {AgentServer.DEMO_PHONE, "12345", "密码格式不符合要求！"}};
		for (String[] c : cases) {
			login(login, c[0], c[1]);
			awaitToast(c[2]);
			assertNull(ShadowDialog.getLatestDialog());
		}
		login(login, "18112345678", "654321");
		assertNotNull(ShadowDialog.getLatestDialog()); // sent: 正在登录
		awaitToast("用户名或密码错误"); // no such agent
		ShadowToast.reset(); // so the next refusal is the demo agent's own
		login(login, AgentServer.DEMO_PHONE, "654321");
		awaitToast("用户名或密码错误");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("", GlobalData.token);
	}

	/** Register (a 177 number, a password with & and +) with SMS code and invite code; the new agent is logged in. */
	@Test
	public void registerLogsTheNewAgentIn() throws Exception {
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		click(login, R.id.main_registnow);
		RegistActivity reg = next(RegistActivity.class);
		type(reg, R.id.regist_phonenumber, NEW_PHONE);
		click(reg, R.id.regist_securityCode_btn);
		type(reg, R.id.regist_securityCode_input, sms(NEW_PHONE));
		type(reg, R.id.regist_password, "ab+c&123");
		type(reg, R.id.confirm_regist_password, "ab+c&123");
		type(reg, R.id.recommended_code, AgentServer.DEMO_PHONE);
		click(reg, R.id.regist_btn);
		assertLoggedIn(NEW_PHONE);
		assertEquals("ab+c&123", server.password(NEW_PHONE));
		assertEquals("0.00", server.balance(NEW_PHONE));
	}

	/** Register rules: mismatched passwords send nothing; a wrong SMS code fails and adds no agent. */
	@Test
	public void registerRejectsMismatchAndWrongCode() throws Exception {
		RegistActivity reg = Robolectric.setupActivity(RegistActivity.class);
		type(reg, R.id.regist_phonenumber, NEW_PHONE);
		click(reg, R.id.regist_securityCode_btn);
		type(reg, R.id.regist_securityCode_input, wrong(sms(NEW_PHONE)));
		type(reg, R.id.regist_password, "abc123");
		type(reg, R.id.confirm_regist_password, "abc124");
		click(reg, R.id.regist_btn);
		awaitToast("两次输入的登录密码不一致！");
		assertNull(ShadowDialog.getLatestDialog());
		type(reg, R.id.confirm_regist_password, "abc123");
		click(reg, R.id.regist_btn);
		awaitToast("注册失败！");
		assertNull(server.balance(NEW_PHONE));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** SMS login stores the token and phone and opens the frame. */
	@Test
	public void smsLoginLogsIn() throws Exception {
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		click(login, R.id.main_dynamic_login);
		DynamicLoginActivity dyn = next(DynamicLoginActivity.class);
		type(dyn, R.id.dynamic_login_phonenumber, AgentServer.DEMO_PHONE);
		click(dyn, R.id.dynamic_securitycode_btn);
		type(dyn, R.id.dynamic_login_securitycode, sms(AgentServer.DEMO_PHONE));
		click(dyn, R.id.dynamic_login_button);
		assertLoggedIn(AgentServer.DEMO_PHONE);
	}

	/** SMS login rule: a wrong SMS code shows the stand-in's message and logs nobody in. */
	@Test
	public void smsLoginRejectsWrongCode() throws Exception {
		DynamicLoginActivity dyn = Robolectric.setupActivity(DynamicLoginActivity.class);
		type(dyn, R.id.dynamic_login_phonenumber, AgentServer.DEMO_PHONE);
		click(dyn, R.id.dynamic_securitycode_btn);
		type(dyn, R.id.dynamic_login_securitycode, wrong(sms(AgentServer.DEMO_PHONE)));
		click(dyn, R.id.dynamic_login_button);
		awaitToast("验证码错误");
		assertEquals("", GlobalData.token);
		assertNull(pref("token"));
	}

	/** Find password sets a new one, back to login, which then accepts it. */
	@Test
	public void findPasswordSetsNewPassword() throws Exception {
		MainActivity login = Robolectric.setupActivity(MainActivity.class);
		click(login, R.id.main_forget_password);
		FindPasswordActivity find = next(FindPasswordActivity.class);
		type(find, R.id.findPassword_phone_input, AgentServer.DEMO_PHONE);
		click(find, R.id.findPassword_securitycode_btn);
		String code = sms(AgentServer.DEMO_PHONE);
		type(find, R.id.findpassword_securitycode, code);
		click(find, R.id.findpassword_submit_button);
		FindPasswordNextActivity nextStep = next(FindPasswordNextActivity.class);
		assertEquals(AgentServer.DEMO_PHONE, nextStep.getIntent().getStringExtra("phone"));
		assertEquals(code, nextStep.getIntent().getStringExtra("securitycode"));
		type(nextStep, R.id.findback_password_input, "ab&c+987");
		type(nextStep, R.id.findback_confirmpassword_input, "ab&c+987");
		click(nextStep, R.id.findback_confirm_nutton);
		MainActivity again = next(MainActivity.class);
		login(again, AgentServer.DEMO_PHONE, "ab&c+987");
		assertLoggedIn(AgentServer.DEMO_PHONE);
	}

	/** Find password rule: mismatched new passwords show a toast and send nothing. */
	@Test
	public void findPasswordRejectsMismatch() throws Exception {
		FindPasswordActivity find = Robolectric.setupActivity(FindPasswordActivity.class);
		type(find, R.id.findPassword_phone_input, AgentServer.DEMO_PHONE);
		type(find, R.id.findpassword_securitycode, "123456");
		click(find, R.id.findpassword_submit_button);
		FindPasswordNextActivity nextStep = next(FindPasswordNextActivity.class);
		type(nextStep, R.id.findback_password_input, "abc987");
		type(nextStep, R.id.findback_confirmpassword_input, "abc988");
		click(nextStep, R.id.findback_confirm_nutton);
		awaitToast("两次密码输入不一致！");
		assertNull(ShadowDialog.getLatestDialog());
	}
}
