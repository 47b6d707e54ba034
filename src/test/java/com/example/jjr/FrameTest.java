/*
 * Robolectric tests of the main frame and its pages, built on JobTestBase's login, click and await
 * helpers and its test server. They cover tab switching and the exit dialog, and the monthly
 * payment page for verified and unverified agents. They also cover the authentication screen's
 * photo upload, delete and submit, and BottomPointView's selection reporting. pick plays the
 * gallery: it writes a real file and answers the picker through the Pics provider registered under
 * wE.pics.
 */
package com.example.jjr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.jjr.activity.AccountMainFragment;
import com.example.jjr.activity.AddBankCardActivity;
import com.example.jjr.activity.AddUploadImageActivity;
import com.example.jjr.activity.AgentAuthHintActivity;
import com.example.jjr.activity.AuthDoneHintActivity;
import com.example.jjr.activity.AuthenticationAgentActivity;
import com.example.jjr.activity.CostTrailFragment;
import com.example.jjr.activity.CostTrailHintActivity;
import com.example.jjr.activity.MainFrameActivity;
import com.example.jjr.activity.MineFragment;
import com.example.jjr.activity.ShowImageAcitivity;
import com.example.jjr.http.HttpRequest;
import com.example.jjr.model.GlobalData;
import com.example.jjr.widget.BottomPointView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main frame, agent authentication, monthly payment, page dots. */
public class FrameTest extends JobTestBase {
	/**
	 * Base64 text that the photo test decodes into the bytes of its picked .png files.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/**
	 * A fresh folder for each test, holding the files handed to the photo screen.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Each tab shows its page and its pressed icon; back asks before exiting. */
	@Test
	public void tabsSwapPagesAndIconsAndBackAsksToExit() throws Exception {
		MainFrameActivity frame = loginDemo();
		// The frame opens on the mine page.
		assertTrue(page(frame) instanceof MineFragment);
		click(frame, R.id.monthlyPayment);
		await(() -> page(frame) instanceof CostTrailFragment);
		// Only the selected tab's icon is the pressed one.
		icons(frame, R.drawable.icon_monthlypay_press, R.drawable.icon_account_nopress, R.drawable.icon_mine_nopress);
		click(frame, R.id.account);
		await(() -> page(frame) instanceof AccountMainFragment);
		icons(frame, R.drawable.icon_monthlypay_nopress, R.drawable.icon_account_press, R.drawable.icon_mine_nopress);
		click(frame, R.id.mine);
		await(() -> page(frame) instanceof MineFragment);
		icons(frame, R.drawable.icon_monthlypay_nopress, R.drawable.icon_account_nopress, R.drawable.icon_mine_press);
		pressBack(frame);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出程序吗？", shadowOf(exit).getMessage());
		assertFalse(frame.isFinishing()); // the dialog decides
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(frame::isFinishing);
	}

	/** A verified agent gets amount / months; bad input toasts and clears the result. */
	@Test
	public void monthlyPaymentDividesAndRefusesBadInput() throws Exception {
		MainFrameActivity frame = loginDemo();
		click(frame, R.id.monthlyPayment);
		await(() -> page(frame) instanceof CostTrailFragment);
		monthly(frame, "12000", "12");
		assertTrue(text(frame, R.id.cost_trail_result).contains("1000.00"));
		// An empty amount fails number parsing, and zero months fails the division.
		String[][] bad = {{"", "12"}, {"12000", "0"}};
		for (String[] in : bad) {
			// Reset so that each awaitToast sees this round's toast rather than the previous one.
			ShadowToast.reset();
			monthly(frame, in[0], in[1]);
			awaitToast("请输入正确的借款金额和月数！");
			assertEquals("", text(frame, R.id.cost_trail_result)); // no earlier result left beside it
		}
		// 1000 / 3 is rounded half-up to 333.33.
		monthly(frame, "1000", "3");
		assertTrue(text(frame, R.id.cost_trail_result).contains("333.33"));
		// A verified agent is not sent to the hint, so no activity was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** An agent not yet verified is sent to the hint, whose "go now" opens authentication. */
	@Test
	public void monthlyPaymentOfUnverifiedAgentOpensAuthHint() throws Exception {
		String phone = "13900000001", api = server.url() + "index.php/AndroidAg/";
		// Registers the agent with direct requests, skipping the UI; the SMS code is read back
		// from the server.
		HttpRequest.sendPost(api + "agRegsmscode", "phone=" + phone);
		HttpRequest.sendPost(api + "doAgReg", "phone=" + phone + "&smscode=" + server.lastSms(phone)
				+ "&password=123456&device_id=d&invtcode=");
		login(Robolectric.setupActivity(MainActivity.class), phone, "123456");
		MainFrameActivity frame = next(MainFrameActivity.class);
		next(AgentAuthHintActivity.class);
		click(frame, R.id.monthlyPayment);
		await(() -> page(frame) instanceof CostTrailFragment);
		// This agent's name_status is not "1", so the result stays empty and the hint opens
		// instead.
		monthly(frame, "12000", "12");
		assertEquals("", text(frame, R.id.cost_trail_result));
		CostTrailHintActivity hint = next(CostTrailHintActivity.class);
		click(hint, R.id.costtrailhint_gonow_button);
		next(AuthenticationAgentActivity.class);
		// Going on to authentication closes the hint.
		assertTrue(hint.isFinishing());
	}

	/** A picked photo is uploaded (a non-image refused), shown, deleted; a named submit goes to review. */
	@Test
	public void authenticationHandlesPhotosAndSubmits() throws Exception {
		// Registers the gallery provider so that the content Uris built in pick resolve.
		Robolectric.setupContentProvider(Pics.class, "wE.pics");
		MainFrameActivity frame = loginDemo();
		frame.findViewById(R.id.personal_information).performClick();
		AuthenticationAgentActivity auth = next(AuthenticationAgentActivity.class);
		click(auth, R.id.auth_agent_cards);
		next(AddBankCardActivity.class);
		// Dialog count before the nameless submit; an unchanged count afterward shows that no wait
		// dialog was opened.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(auth, R.id.auth_agent_submit);
		awaitToast("请输入真实姓名！");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		click(auth, R.id.auth_agent_photos);
		AddUploadImageActivity photos = next(AddUploadImageActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.gridview);
		await(() -> grid.getAdapter() != null);
		assertEquals(0, grid.getAdapter().getCount());
		// Not image data, so the screen refuses it with a dialog.
		pick(photos, "id.txt", "text".getBytes());
		assertEquals("您选择的不是有效的图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pick(photos, "id.png", Base64.getDecoder().decode(PNG)); // the first upload, so pid 100
		await(() -> grid.getAdapter().getCount() == 1);
		View row = grid.getAdapter().getView(0, null, grid);
		row.findViewById(R.id.ItemImage).performClick();
		ShowImageAcitivity show = next(ShowImageAcitivity.class);
		// The shown path is the server's uploads folder plus the pid and extension.
		assertEquals(server.url() + "uploads/100.png", show.getIntent().getStringExtra("picpath"));
		ImageView zoom = (ImageView) show.findViewById(R.id.zoommimgView);
		await(() -> zoom.getDrawable() != null);
		pick(photos, "id2.png", Base64.getDecoder().decode(PNG)); // pid 101
		await(() -> grid.getAdapter().getCount() == 2);
		View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
		// Each click sends its own delete, and both must complete before the grid is empty.
		first.findViewById(R.id.delete_icon).performClick(); // two deletes in quick succession
		second.findViewById(R.id.delete_icon).performClick();
		awaitToast("删除成功！");
		await(() -> grid.getAdapter().getCount() == 0);
		// The server's picture list for this agent is empty as well.
		assertTrue(call("agAuthPic").contains("\"datalist\":[]"));

		type(auth, R.id.auth_agent_name, "李四");
		click(auth, R.id.auth_agent_submit);
		next(AuthDoneHintActivity.class);
		// After the submit, the server records name_status 2, meaning under review.
		assertTrue(call("agMyapp").contains("\"name_status\":\"2\""));
	}

	/** The page dots mark the chosen one and report only a change. */
	@Test
	public void pointViewMarksSelectionAndReportsChanges() {
		BottomPointView dots = new BottomPointView(RuntimeEnvironment.getApplication(), null);
		List<Integer> heard = new ArrayList<>();
		dots.setLisenter(heard::add);
		// Three points, each a child view.
		dots.setPointCount(3);
		assertEquals(3, dots.getChildCount());
		dots.setSelectedIndex(1);
		dots.setSelectedIndex(2);
		// A repeat of the current index is not reported, so heard stays [1, 2].
		dots.setSelectedIndex(2);
		assertEquals(List.of(1, 2), heard);
		int[] want = {R.drawable.point_nomal, R.drawable.point_nomal, R.drawable.point_selected};
		for (int i = 0; i < 3; i++) {
			assertEquals(want[i], shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		dots.setPointCount(2); // fewer points than the selected index
		// Index 1 differs from the last selection, 2, so it is reported and marked.
		dots.setSelectedIndex(1);
		assertEquals(List.of(1, 2, 1), heard);
		assertEquals(R.drawable.point_selected, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
	}

	private static Fragment page(MainFrameActivity frame) {
		// The fragment currently shown in the frame's content area.
		return frame.getSupportFragmentManager().findFragmentById(R.id.content_view);
	}

	private static void icons(Activity frame, int month, int account, int mine) {
		// Checks each tab icon's drawable resource against the expected one, in the order monthly
		// payment, account, mine.
		int[] ids = {R.id.monthlyPayment_img, R.id.account_img, R.id.mine_img};
		int[] want = {month, account, mine};
		for (int i = 0; i < 3; i++) {
			ImageView icon = (ImageView) frame.findViewById(ids[i]);
			assertEquals(want[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	private static void monthly(Activity frame, String amount, String months) {
		type(frame, R.id.cost_trail_amount, amount);
		type(frame, R.id.cost_trail_months, months);
		click(frame, R.id.cost_trail_button);
	}

	/** Plays the gallery: answers the picker with a content Uri whose DATA column is the written file. */
	private void pick(Activity photos, String name, byte[] content) throws Exception {
		click(photos, R.id.add_image_button);
		// The photo screen's next started intent must be a content request for images.
		Intent picker = nextIntent();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), content);
		// The Uri's path is the file's path, which Pics returns as the DATA column so the screen
		// can find the file.
		Uri uri = Uri.parse("content://wE.pics" + file.getPath());
		// Also serves the same bytes to anything that opens the Uri as a stream.
		shadowOf(photos.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
		// Delivers the picked Uri as if the gallery had returned OK.
		shadowOf(photos).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** What the stand-in now answers the demo agent's session on this endpoint. */
	private static String call(String endpoint) throws Exception {
		// Posts the stored session fields, so the request acts as the logged-in demo agent.
		return HttpRequest.sendPost(GlobalData.httpPre + "index.php/AndroidAg/" + endpoint,
				"device_id=" + GlobalData.digest_deviceID + "&access_token=" + GlobalData.token);
	}

	/** The gallery's media store: one row whose DATA is the Uri's path. */
	public static class Pics extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Returns only the DATA column, holding the Uri's path, whatever columns were asked
			// for.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {uri.getPath()});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports the PNG type.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			// Writes are not supported: insert returns null, and delete and update report 0 rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
