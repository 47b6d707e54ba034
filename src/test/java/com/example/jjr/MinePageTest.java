/*
 * Tests the mine page against the AgentServer run by the base class: the logged-in agent's name,
 * balance and unread-message icon, the screen each row opens, the hint shown on a first login, and
 * the messages screen. One test registers and authenticates an agent by posting forms straight to
 * the server through post, then logs in through the real login screen. The helpers icon,
 * awaitMessages and logIn read views or drive the login, so the tests themselves stay short.
 */
package com.example.jjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.example.jjr.activity.*;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The mine page and the messages it opens. */
public class MinePageTest extends JobTestBase {

	/** Name, balance and unread icon; status "1" opens no hint; each row opens its screen. */
	@Test
	public void minePageShowsTheAgentAndItsRowsOpenTheirScreens() throws Exception {
		MainFrameActivity frame = loginDemo();
		await(() -> text(frame, R.id.mine_name).equals("张三"));
		assertEquals("￥1000.00", text(frame, R.id.mine_mybalance));
		assertEquals(R.drawable.icon_havenews, icon(frame));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// rows[i] must open screens[i], so the two arrays have to stay the same length and in the
		// same order.
		int[] rows = {R.id.personal_information, R.id.my_balance_relativelayout, R.id.my_yaoqianshu,
				R.id.mine_invite_colleagues, R.id.mine_advice_feedback, R.id.mine_reset_password, R.id.mine_messages};
		Class<?>[] screens = {AuthenticationAgentActivity.class, MyBalanceActivity.class, ShakeActivity.class,
				InviteColleaguesActivity.class, AdviceFeedbackActivity.class, SetActivity.class, MessagesCenterActivity.class};
		// The frame must still be open before each click, yet be finishing after the last one,
		// which opens the messages screen.
		for (int i = 0; i < rows.length; i++) {
			assertFalse(frame.isFinishing());
			click(frame, rows[i]);
			assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
		}
		assertTrue(frame.isFinishing());
	}

	/** On a first login name_status "0" opens AgentAuthHintActivity, "2" OnAuthHintActivity. */
	@Test
	public void firstLoginHintFollowsNameStatus() throws Exception {
		String phone = "13700137000", dev = "&device_id=d1";
		post("agRegsmscode", "phone=" + phone);
		// The regex keeps only the "message" value of the JSON reply, so a reply with
		// "message":"abc" yields abc; if nothing matches, the whole reply is kept unchanged.
		String token = post("doAgReg", "phone=" + phone + "&smscode=" + server.lastSms(phone) + "&password=abc123" + dev)
				.replaceAll(".*\"message\":\"(\\w+)\".*", "$1");
		logIn(phone);
		next(AgentAuthHintActivity.class);
		// Authenticates the agent with a name, which changes the hint the next login shows from
		// AgentAuthHintActivity to OnAuthHintActivity.
		post("agAuth", "name=李四&access_token=" + token + dev);
		// The base class sets this flag only once before each test, so it is set again here to
		// make the second login count as a first login.
		GlobalData.isFirstLoginin = true;
		logIn(phone);
		next(OnAuthHintActivity.class);
	}

	/** Messages marks all read and lists them; back button and back key return to the frame. */
	@Test
	public void messagesAreListedAndReadAndBackReturnsToTheFrame() throws Exception {
		MainFrameActivity frame = loginDemo();
		click(frame, R.id.mine_messages);
		MessagesCenterActivity messages = next(MessagesCenterActivity.class);
		awaitMessages(messages);
		click(messages, R.id.message_center_back);
		assertTrue(messages.isFinishing());
		MainFrameActivity frame2 = next(MainFrameActivity.class);
		click(frame2, R.id.mine_messages);
		MessagesCenterActivity messages2 = next(MessagesCenterActivity.class);
		awaitMessages(messages2);
		// Sends the back key itself, where the first round used the on-screen back button.
		messages2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(messages2.isFinishing());
		MainFrameActivity frame3 = next(MainFrameActivity.class);
		await(() -> text(frame3, R.id.mine_name).equals("张三"));
		// Opening the messages marked them read, so the count is now "0" and the icon changes from
		// icon_havenews to icon_letter.
		assertEquals("0", GlobalData.agentInformation.getString("unreadmsg"));
		assertEquals(R.drawable.icon_letter, icon(frame3));
	}

	private static void awaitMessages(MessagesCenterActivity screen) throws Exception {
		ListView list = screen.findViewById(R.id.message_list);
		await(() -> list.getAdapter() != null);
		// The demo agent has three messages on the server.
		assertEquals(3, list.getAdapter().getCount());
	}

	private static int icon(Activity frame) {
		// Compares the resource the background was built from, not the pixels.
		return shadowOf(frame.findViewById(R.id.mine_ifmessages).getBackground()).getCreatedFromResId();
	}

	private String post(String call, String form) throws Exception {
		// Posts the form straight to the server's AndroidAg endpoint without going through any
		// screen.
		return HttpRequest.sendPost(server.url() + "index.php/AndroidAg/" + call, form);
	}

	private static void logIn(String phone) throws Exception {
		login(Robolectric.setupActivity(MainActivity.class), phone, "abc123");
		next(MainFrameActivity.class);
	}
}
