/*
 * Robolectric tests of coupon search, by a typed keyword and by tapping a word in the keyword
 * cloud, then paging through the results. Setup starts as a guest at LAT, LNG and clears
 * StorageVO.defautCoupon before building the screen. The page size is the static
 * CouponSearchActivity.eachpage. One test lowers it to 1 so that a pull loads a second page, and
 * the @After sets it back to 20 so the change does not carry into later tests.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.CouponsTestSupport.*;
import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CouponSearchActivityTest {
	private CouponSearchActivity a;
	private ListView l;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guestStart();
		at(LAT, LNG);
		// Cleared so that a default coupon left by an earlier test cannot shape this screen.
		StorageVO.defautCoupon = null;
		a = Robolectric.buildActivity(CouponSearchActivity.class).setup().get();
		l = list(a, R.id.listview);
	}

	@After
	public void pages() {
		CouponSearchActivity.eachpage = 20;
	}

	private String name(int row) {
		return ((CouponDetailVO) l.getAdapter().getItem(row)).getName();
	}

	@Test
	public void typedKeywordListsItsCouponsAndTapOpensDetail() throws Exception {
		((TextView) a.findViewById(R.id.findContent)).setText("门票");
		a.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> rows(l) > 0);
		assertEquals(2, rows(l));
		assertEquals("灵隐寺门票立减", name(0));
		// Clicking position 1 opens the detail screen with coupon id 6 stored in StorageVO.coupon.
		l.performItemClick(null, 1, 1);
		assertEquals(CouponDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(6, StorageVO.coupon.getId());
	}

	@Test
	public void tappedKeywordPagesOnWithThatKeyword() throws Exception {
		// With one coupon per page the first search fills one row, and a pull must fetch the
		// second.
		CouponSearchActivity.eachpage = 1;
		final ViewGroup cloud = (ViewGroup) a.findViewById(R.id.dafaultCouponContent);
		// The three cloud words arrive asynchronously; the middle one is 门票.
		waitFor(() -> cloud.getChildCount() == 3);
		View word = cloud.getChildAt(1);
		assertEquals("门票", ((TextView) word).getText().toString());
		// The tap is sent as a down and then an up touch at the same point, ten ms apart, not as a
		// performClick.
		word.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		word.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		waitFor(() -> rows(l) == 1);
		// Once the results show, the cloud is hidden.
		assertEquals(View.GONE, cloud.getVisibility());

		// Pulling loads page two with the same keyword, so the list grows to two rows in order.
		pull((PullToRefreshListView) a.findViewById(R.id.listview));
		waitFor(() -> rows(l) == 2);
		assertEquals("灵隐寺门票立减", name(0));
		assertEquals("雷峰塔夜游", name(1));
	}
}
