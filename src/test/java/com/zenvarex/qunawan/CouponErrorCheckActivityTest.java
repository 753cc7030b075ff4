/*
 * Robolectric tests of the coupon error report screen. Each test starts as a guest with coupon 1
 * chosen and waits for the error-type rows in layoutMore. One test checks a type, types a note and
 * submits, expecting the success toast. The other leaves every box unchecked and expects a
 * refusal.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.CouponsTestSupport.*;
import static com.zenvarex.qunawan.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CouponErrorCheckActivityTest {
	private CouponErrorCheckActivity a;
	private LinearLayout rows;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guestStart();
		StorageVO.coupon = coupon(1);
		a = Robolectric.buildActivity(CouponErrorCheckActivity.class).setup().get();
		rows = (LinearLayout) a.findViewById(R.id.layoutMore);
		// The rows are added asynchronously; without this wait both tests would see an empty
		// layout.
		waitFor(() -> rows.getChildCount() > 0);
	}

	@Test
	public void checkedErrorTypesAreReportedToTheStandIn() throws Exception {
		assertEquals(5, rows.getChildCount()); // three types, two lines between them
		// Child 2 is the second type, after the first type and its divider line.
		assertEquals("优惠已过期", ((TextView) rows.getChildAt(2).findViewById(R.id.errorName)).getText().toString());
		rows.getChildAt(2).findViewById(R.id.checkBox).performClick();
		((EditText) a.findViewById(R.id.errorText)).setText("已于上月结束");
		a.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "提交成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noCheckedTypeIsRefusedWithoutARequest() throws Exception {
		CheckBox box = (CheckBox) rows.getChildAt(0).findViewById(R.id.checkBox);
		box.performClick();
		box.performClick(); // checked, then unchecked again
		// Toasts are cleared first so that the toast checked below can only come from this submit.
		ShadowToast.reset();
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请选择错误类型!", ShadowToast.getTextOfLatestToast());
		// No progress dialog means the screen refused before starting any request.
		assertNull(org.robolectric.shadows.ShadowProgressDialog.getLatestDialog());
	}
}
