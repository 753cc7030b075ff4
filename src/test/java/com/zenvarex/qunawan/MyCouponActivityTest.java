/*
 * Checks the favourite-coupon list. A logged-in user who favourites coupon 6 sees it listed and
 * can open its detail, while a guest sees the empty text. Each test begins from guestStart, and
 * the favourite is removed in a finally block so later tests start without it.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.CouponsTestSupport.*;
import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guestStart();
	}

	/**
	 * Sends the current token and coupon id 6 to the coupon path named by action (addfavorite or
	 * delfavorite here). It returns doAction's boolean result.
	 */
	private static boolean favourite(String action) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", new QNWApplication().getToken());
		p.put("id", "6");
		return new HttpImpl().doAction(new Handler(Looper.getMainLooper()), API + "qunawan/coupon/" + action, p);
	}

	@Test
	public void favouritesAreListedAndOpenTheirDetail() throws Exception {
		login();
		assertTrue(favourite("addfavorite"));
		try {
			MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
			final ListView l = list(a, R.id.listview);
			waitFor(() -> rows(l) > 0);
			// Row order is not assumed: the loop walks rows until it reaches the item with id 6,
			// which addfavorite has just added.
			int row = 0;
			while (((CouponDetailVO) l.getAdapter().getItem(row)).getId() != 6) {
				row++;
			}
			l.performItemClick(null, row, row);
			assertEquals(CouponDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertEquals("雷峰塔夜游", StorageVO.coupon.getName());
		} finally {
			favourite("delfavorite");
		}
	}

	@Test
	public void aGuestHasNoFavourites() throws Exception {
		final MyCouponActivity a = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
	}
}
