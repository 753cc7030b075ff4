/*
 * Robolectric tests of the nearby coupon list: nearest first, filtering by city and by class
 * through dialogs, opening a coupon, and map mode. Setup starts as a guest at the fixed position
 * LAT, LNG, builds the screen and waits for the first rows. pick() presses a filter button,
 * chooses a dialog entry and waits for the list's adapter to be replaced, which shows that the
 * filtered data has arrived.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.CouponsTestSupport.*;
import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CouponListActivityTest {
	private CouponListActivity a;
	private ListView l;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guestStart();
		at(LAT, LNG);
		a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		l = list(a, R.id.listview);
		waitFor(() -> rows(l) > 0);
	}

	private void pick(int button, int entry) throws Exception {
		// The old adapter is kept so the wait can tell when a new one is set; if a reload only
		// refreshed the old adapter, this wait would not end.
		final ListAdapter before = l.getAdapter();
		a.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		waitFor(() -> l.getAdapter() != before);
	}

	private String name(int row) {
		return ((CouponDetailVO) l.getAdapter().getItem(row)).getName();
	}

	@Test
	public void nearbyCouponsNearestFirstFilteredByCityAndClass() throws Exception {
		assertEquals(6, rows(l));
		assertEquals("楼外楼八折", name(0));
		pick(R.id.spCity, 3); // 南京
		assertEquals(1, rows(l));
		// The map holds one overlay per listed coupon, here the single 南京 coupon.
		assertEquals(1, ((MapView) a.findViewById(R.id.bmapView)).getOverlays().size());
		assertEquals("夫子庙小吃套餐", name(0));
		pick(R.id.spCity, 1); // 杭州
		assertEquals(4, rows(l));
		// The class filter is applied on top of the 杭州 city filter, leaving 2 of its 4 coupons,
		// and the button then shows the chosen class.
		pick(R.id.sptrait, 2); // 门票
		assertEquals(2, rows(l));
		assertEquals("门票", ((TextView) a.findViewById(R.id.sptrait)).getText().toString());

		// Clicking position 1 opens the detail screen and leaves that coupon in StorageVO.coupon
		// for it.
		l.performItemClick(null, 1, 1);
		assertEquals(CouponDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("雷峰塔夜游", StorageVO.coupon.getName());
	}

	@Test
	public void mapModeShowsTheCouponsOnTheMap() {
		// Map mode shows the map with all six coupons and relabels the button to offer list mode.
		a.findViewById(R.id.mapMode).performClick();
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(6, map.getOverlays().size());
		assertEquals(a.getString(R.string.list_mode), ((TextView) a.findViewById(R.id.mapMode)).getText().toString());
	}
}
