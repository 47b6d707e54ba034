/*
 * Robolectric tests that drive the balance screens through JobTestBase's helpers against the
 * AgentServer test server. A logged-in demo agent opens MyBalanceActivity from the main frame. The
 * tests then check withdrawals, withdrawal passwords and bank cards, both on screen and in the
 * server's stored state. Steps that reach the network are followed by await or awaitToast, because
 * the screens answer from worker threads. row and tap wait for a list to fill before touching its
 * items.
 */
package com.example.jjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jjr.activity.AddBankCardActivity;
import com.example.jjr.activity.AddBankCardHintActivity;
import com.example.jjr.activity.AgentAuthHintActivity;
import com.example.jjr.activity.AuthenticationAgentActivity;
import com.example.jjr.activity.BindingCardActivity;
import com.example.jjr.activity.CardAreaChooseActivity;
import com.example.jjr.activity.ChooseCardActivity;
import com.example.jjr.activity.ForgetWithdrawalPwdActivity;
import com.example.jjr.activity.MainFrameActivity;
import com.example.jjr.activity.MyBalanceActivity;
import com.example.jjr.activity.OnAuthHintActivity;
import com.example.jjr.activity.OpenBank;
import com.example.jjr.activity.RegistActivity;
import com.example.jjr.activity.SetWithdrawalPassword;
import com.example.jjr.activity.WithdrawalActivity;
import com.example.jjr.util.Md5digest;
import com.example.jjr.util.PreferencesUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.AgentServer;

/** Balance, withdrawal, withdrawal password and bank cards. */
public class BalanceTest extends JobTestBase {
	/**
	 * The demo agent's phone, used as the key for the server's balance, SMS and card lookups.
	 */
	static final String DEMO = AgentServer.DEMO_PHONE;

	/** Balance, the detail list's labels and signs, a withdrawal's detail, and a withdrawal. */
	@Test
	public void balanceListsEntriesAndWithdraws() throws Exception {
		MyBalanceActivity b = balance(loginDemo());
		assertEquals("1000.00", text(b, R.id.mine_balance_money));
		click(b, R.id.toggle_balance_change);
		// Expected detail rows in list order, as a source label and a signed amount; the
		// withdrawal is the only debit.
		String[][] rows = {{"摇一摇", "+5.00"}, {"提现", "-200.00"}, {"佣金", "+300.00"}, {"推荐", "+50.00"}, {"注册", "+10.00"}};
		for (int i = 0; i < rows.length; i++) {
			View row = row(b, R.id.balance_detail_list, i);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.balance_item_source)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.balance_item_money)).getText().toString());
		}
		// Row 1 is the 200.00 withdrawal; its detail screen is filled only after a server reply,
		// hence the await.
		tap(b, R.id.balance_detail_list, 1);
		WithdrawalActivity detail = next(WithdrawalActivity.class);
		await(() -> text(detail, R.id.withdrawal_done_bank).equals("工商银行"));
		assertEquals("200.00", text(detail, R.id.withdrawal_done_money));
		assertEquals("正在处理...", text(detail, R.id.withdrawal_done_status));
		// Time shown as two-digit month and day, then two-digit hour and minute.
		assertTrue(text(detail, R.id.withdrawal_done_time).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Switches back from the detail list to the withdrawal form.
		click(b, R.id.toggle_balance_change);
		withdraw(b, "100", AgentServer.DEMO_CASHPWD);
		assertEquals("工商银行", text(b, R.id.choose_card_text));
		WithdrawalActivity done = next(WithdrawalActivity.class);
		assertEquals("等待处理...", text(done, R.id.withdrawal_done_status));
		assertEquals("100.00", text(done, R.id.withdrawal_done_money));
		// 1000.00 - 100 = 900.00, checked on the server rather than only on screen.
		assertEquals("900.00", server.balance(DEMO));
	}

	/** A withdrawal without a card or with a wrong password is refused and the balance kept. */
	@Test
	public void refusedWithdrawalKeepsTheBalance() throws Exception {
		MyBalanceActivity b = balance(loginDemo());
		type(b, R.id.cash_ammount, "100");
		type(b, R.id.cash_password, AgentServer.DEMO_CASHPWD);
		// No card has been chosen yet, so the screen refuses before any password check.
		click(b, R.id.confirm_cash_btn);
		awaitToast("请选择银行卡！");
		// A card is chosen now but the password is wrong, so the server refuses.
		withdraw(b, "100", "000000");
		awaitToast("提现密码错误");
		assertFalse(b.isFinishing());
		assertEquals("1000.00", server.balance(DEMO));
	}

	/** Add card goes by the stored name_status (2 under review, else the add-card hint). */
	@Test
	public void addCardFollowsNameStatus() throws Exception {
		MyBalanceActivity b = balance(loginDemo());
		// name_status is written straight to preferences, since the add-card button reads it on
		// each click.
		PreferencesUtil.putStringContent("name_status", "2");
		click(b, R.id.add_bankcard_btn);
		next(OnAuthHintActivity.class);
		PreferencesUtil.putStringContent("name_status", "0");
		click(b, R.id.add_bankcard_btn);
		next(AddBankCardHintActivity.class);
	}

	/** Set a withdrawal password (also the balance's add card for a verified agent without one). */
	@Test
	public void newAgentSetsWithdrawalPassword() throws Exception {
		String phone = "13900001111";
		// Registers a fresh phone through the UI, so this agent has no withdrawal password yet.
		click(Robolectric.setupActivity(MainActivity.class), R.id.main_registnow);
		RegistActivity reg = next(RegistActivity.class);
		type(reg, R.id.regist_phonenumber, phone);
		click(reg, R.id.regist_securityCode_btn);
		await(() -> server.lastSms(phone) != null);
		type(reg, R.id.regist_securityCode_input, server.lastSms(phone));
		type(reg, R.id.regist_password, "abc123");
		type(reg, R.id.confirm_regist_password, "abc123");
		click(reg, R.id.regist_btn);
		MainFrameActivity frame = next(MainFrameActivity.class);
		// A newly registered agent lands on the frame and is shown the authentication hint.
		next(AgentAuthHintActivity.class);
		PreferencesUtil.putStringContent("name_status", "1"); // verified by the lender
		MyBalanceActivity b = balance(frame);
		click(b, R.id.add_bankcard_btn);
		SetWithdrawalPassword set = next(SetWithdrawalPassword.class);
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS); // the registration's SMS countdown ends
		ShadowToast.reset();
		click(set, R.id.setwithdrawal_securityCode_btn);
		awaitToast("验证码已发送至手机！");
		type(set, R.id.setpwd_securityCode_input, server.lastSms(phone));
		// The & and + check that the form body is encoded; unencoded, they would split the field
		// or turn into a space, and the server's copy would differ.
		type(set, R.id.setwithdrawal_password_input, "88&8+88");
		click(set, R.id.set_withdrawal_pass_submit);
		next(BindingCardActivity.class);
		assertEquals("88&8+88", server.cashPassword(phone));
		assertEquals(Md5digest.md5("88&8+88"), PreferencesUtil.getStringByKey(set, "withdrawalpwd")); // not kept as typed
		// With a password now stored, add card toasts that it is set and goes straight to binding.
		click(b, R.id.add_bankcard_btn);
		awaitToast("已设置提现密码！");
		next(BindingCardActivity.class);
	}

	/** Bind a card (bank, area, branch, number) after the form's checks; 2 cards then; a new form asks again. */
	@Test
	public void bindsACard() throws Exception {
		MyBalanceActivity b = balance(loginDemo());
		click(b, R.id.add_bankcard_btn);
		BindingCardActivity bind = next(BindingCardActivity.class);
		click(bind, R.id.binding_card_openbank);
		// Index 0 of the bank list is 建设银行, which is written back into the form.
		tap(next(OpenBank.class), R.id.open_bank_list, 0);
		assertEquals("建设银行", text(bind, R.id.binding_card_openbank));
		// Each bind click stops at the first unfilled field, in the order area, branch, card
		// number.
		click(bind, R.id.binding_card_binding);
		awaitToast("请选择开卡地区！");
		click(bind, R.id.binding_card_cardarea);
		CardAreaChooseActivity area = next(CardAreaChooseActivity.class);
		assertEquals("bind", area.getIntent().getStringExtra("intent"));
		// Index 4 of the area list is "广东-广州", which the chooser writes into the bind form because
		// the extra was "bind".
		tap(area, R.id.card_area_list, 4);
		assertEquals("广东-广州", text(bind, R.id.binding_card_cardarea));
		click(bind, R.id.binding_card_binding);
		awaitToast("请输入开户行！");
		// The & in the branch name checks the request encoding; the server must store it
		// unchanged.
		type(bind, R.id.binding_card_branch, "天河&东圃支行");
		click(bind, R.id.binding_card_binding);
		awaitToast("请输入银行卡号！");
		type(bind, R.id.binding_card_cardnumber, "6227000011112222");
		click(bind, R.id.binding_card_binding);
		awaitToast("添加成功！");
		assertTrue(bind.isFinishing());
		assertEquals("天河&东圃支行", server.lastCard(DEMO, "branch"));
		click(b, R.id.choose_card_text);
		ChooseCardActivity choose = next(ChooseCardActivity.class);
		// The new card is row 1, after the demo's existing card; its tail is the number's last
		// four digits, 2222.
		View card = row(choose, R.id.choosebank_card_list, 1);
		assertEquals("尾号2222", ((TextView) card.findViewById(R.id.bank_tail_number)).getText().toString());
		assertEquals(2, ((ListView) choose.findViewById(R.id.choosebank_card_list)).getAdapter().getCount());
		click(b, R.id.add_bankcard_btn);
		click(next(BindingCardActivity.class), R.id.binding_card_binding);
		awaitToast("请选择开户银行！"); // a new form forgets the bank chosen on the last one
	}

	/** Forgotten withdrawal password; a wrong code fails, the right one resets it. */
	@Test
	public void resetsForgottenWithdrawalPassword() throws Exception {
		MyBalanceActivity b = balance(loginDemo());
		click(b, R.id.balance_forget_password);
		ForgetWithdrawalPwdActivity f = next(ForgetWithdrawalPwdActivity.class);
		assertEquals(DEMO, text(f, R.id.forgetwithdrawal_phone_default));
		click(f, R.id.forgetwithdrawal_securitycode_btn);
		await(() -> server.lastSms(DEMO) != null);
		String code = server.lastSms(DEMO);
		// Picks a wrong code that is sure to differ from the real one: 000001 if the real code is
		// 000000, else 000000.
		type(f, R.id.forgetwithdrawal_securitycode, code.equals("000000") ? "000001" : "000000");
		type(f, R.id.forgetwithdrawal_password_input, "77&7+77");
		type(f, R.id.forgetwithdrawal_confirmpassword_input, "77&7+77");
		click(f, R.id.forgetwithdrawal_confirm_button);
		awaitToast("失败！");
		type(f, R.id.forgetwithdrawal_securitycode, code);
		click(f, R.id.forgetwithdrawal_confirm_button);
		awaitToast("成功找回密码！");
		assertTrue(f.isFinishing());
		// Withdrawing with the new password proves the reset: 1000 - 50 = 950.00.
		withdraw(b, "50", "77&7+77");
		next(WithdrawalActivity.class);
		assertEquals("950.00", server.balance(DEMO));
	}

	/** The bank cards list from the authentication screen; add opens SetWithdrawalPassword. */
	@Test
	public void listsBankCards() throws Exception {
		click(loginDemo(), R.id.personal_information);
		click(next(AuthenticationAgentActivity.class), R.id.auth_agent_cards);
		AddBankCardActivity cards = next(AddBankCardActivity.class);
		View card = row(cards, R.id.bank_card_list, 0);
		assertEquals("工商银行", ((TextView) card.findViewById(R.id.bank_name)).getText().toString());
		assertEquals("尾号3445", ((TextView) card.findViewById(R.id.bank_tail_number)).getText().toString());
		// The card list's add button also leads to setting the withdrawal password first.
		click(cards, R.id.add_card_button);
		next(SetWithdrawalPassword.class);
	}

	private static MyBalanceActivity balance(MainFrameActivity frame) throws Exception {
		// Opens the balance screen from the frame's entry and returns it once started.
		click(frame, R.id.my_balance_relativelayout);
		return next(MyBalanceActivity.class);
	}

	/** Chooses the first card, types amount and password and confirms. */
	private static void withdraw(MyBalanceActivity b, String cash, String pwd) throws Exception {
		click(b, R.id.choose_card_text);
		tap(next(ChooseCardActivity.class), R.id.choosebank_card_list, 0);
		type(b, R.id.cash_ammount, cash);
		type(b, R.id.cash_password, pwd);
		click(b, R.id.confirm_cash_btn);
	}

	/**
	 * Waits until the adapter holds more than pos items, then lays out the rows so that
	 * getChildAt(pos) returns a view.
	 */
	private static View row(Activity a, int list, int pos) throws Exception {
		ListView l = (ListView) a.findViewById(list);
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() > pos);
		shadowOf(l).populateItems();
		return l.getChildAt(pos);
	}

	/**
	 * Clicks the way a user would: the item view, its position and id 0 go to the list's item
	 * listener.
	 */
	private static void tap(Activity a, int list, int pos) throws Exception {
		ListView l = (ListView) a.findViewById(list);
		l.performItemClick(row(a, list, pos), pos, 0);
	}
}
