/*
 * Tests the staging-order list on the main frame's account tab, with the order data served by
 * AgentServer. Every test begins with openOrders, which logs in, switches to the tab and fills the
 * frame and list fields, which the other helpers then read. awaitLoaded looks up the list again
 * each time it runs, so after a reload, row, ids and the item reads see the current list. row
 * makes the ListView build its child views, so the buttons on a row can be clicked.
 */
package com.example.jjr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.example.jjr.activity.*;
import com.example.jjr.model.MyStagesOederModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The staging orders on the main frame's "account" tab. */
public class OrdersTest extends JobTestBase {
	private MainFrameActivity frame;
	private ListView list;

	/** The agMystaging call lists the orders, the spinner filters them, a row opens its own order. */
	@Test
	public void filterShowsMatchingOrdersAndARowOpensItsOwnOrder() throws Exception {
		openOrders();
		// shown[i] is the order ids, joined with no separator, that spinner position i leaves in
		// the list.
		String[] shown = {"2134567", "214", "7", "36"};
		assertEquals(shown[0], ids());
		Spinner spinner = frame.findViewById(R.id.account_type_spinner);
		for (int i = 1; i < shown.length; i++) {
			spinner.setSelection(i);
			// Runs the spinner's selection callback so the list is filtered before it is read.
			ShadowLooper.idleMainLooper();
			assertEquals(shown[i], ids());
		}
		list.performItemClick(row(1), 1, 0);
		StagingOrderDetailActivity detail = next(StagingOrderDetailActivity.class);
		assertEquals("JJR20240006", text(detail, R.id.detail_order_number));
		assertEquals("分期失败！", text(detail, R.id.stagesorder_detail_state_text));
		// The detail screen starts this hint on its own for a failed order, since no click comes
		// between the two screens.
		OrderCloseHintActivity hint = next(OrderCloseHintActivity.class);
		assertEquals("征信不良，审核未通过", text(hint, R.id.close_reason_text));
	}

	/** Urge only after 2 h; close (a double tap is refused the second time) reloads the list. */
	@Test
	public void urgeAfterTwoHoursAndCloseReloadsTheList() throws Exception {
		openOrders();
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.urge_manager).getVisibility());
		View order1 = row(1);
		assertEquals(View.VISIBLE, order1.findViewById(R.id.urge_manager).getVisibility());
		order1.findViewById(R.id.urge_manager).performClick();
		awaitToast("小司令已经通知分期经理加快咯！");
		// The second tap reaches an order that has already been closed, so one toast reports
		// success and the other reports the refusal, and the await needs both of them.
		order1.findViewById(R.id.mystatgesorder_state_close).performClick();
		order1.findViewById(R.id.mystatgesorder_state_close).performClick();
		await(() -> ShadowToast.showedToast("已成功关闭订单！") && ShadowToast.showedToast("该订单不能关闭"));
		awaitLoaded();
		// After the reload the order has status "2", and its close button is gone.
		assertEquals("2", ((MyStagesOederModel) list.getItemAtPosition(1)).status);
		assertEquals(View.GONE, row(1).findViewById(R.id.mystatgesorder_state_close).getVisibility());
	}

	/** A taken order's call icon shows the manager and his photo; the call button dials him. */
	@Test
	public void callManagerShowsHimAndDials() throws Exception {
		openOrders();
		row(3).findViewById(R.id.mystatgesorder_call_manager).performClick();
		ConnectManagerHintActivity hint = next(ConnectManagerHintActivity.class);
		assertEquals("李经理", text(hint, R.id.manage_name));
		assertEquals("13900139000", text(hint, R.id.manage_phone_number));
		await(() -> photo(hint).getHeight() == 32); // the served 48x32 photo, not a 48x48 placeholder
		// The centre pixel of the 48x32 photo must have a blue channel within 4 of 0x99.
		assertEquals(0x99, Color.blue(photo(hint).getPixel(24, 16)), 4);
		click(hint, R.id.hint_manager_call);
		Intent call = nextIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900139000", call.getDataString());
	}

	private void openOrders() throws Exception {
		frame = loginDemo();
		click(frame, R.id.account);
		awaitLoaded();
	}

	private void awaitLoaded() throws Exception {
		// Holds until the list view exists and the most recent dialog has been dismissed.
		await(() -> (list = frame.findViewById(R.id.stages_order_list)) != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	private static Bitmap photo(Activity hint) {
		return ((BitmapDrawable) ((ImageView) hint.findViewById(R.id.manage_photo)).getDrawable()).getBitmap();
	}

	private View row(int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private String ids() {
		String s = "";
		for (int i = 0; i < list.getCount(); i++) {
			// Joins the ids in list order; ids() then compares them against an entry of shown.
			s += ((MyStagesOederModel) list.getItemAtPosition(i)).id;
		}
		return s;
	}
}
