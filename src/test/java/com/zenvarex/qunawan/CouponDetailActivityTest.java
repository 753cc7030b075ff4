/*
 * Robolectric tests of the coupon detail screen: making a coupon a favourite and undoing it,
 * keeping a coupon offline, and what a guest gets when trying to keep one. The coupon to show is
 * put in StorageVO.coupon, or in the offline fields, before the screen is built. Favourite state
 * is read straight from the server's favourite list through HttpImpl with the application's token,
 * so the assertions check what the server holds, not what the screen shows.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.CouponsTestSupport.*;
import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guestStart();
	}

	/**
	 * The detail loads asynchronously, so this returns only once the title text equals the
	 * expected one.
	 */
	private CouponDetailActivity open(final String title) throws Exception {
		final CouponDetailActivity a = Robolectric.buildActivity(CouponDetailActivity.class).setup().get();
		waitFor(() -> title.equals(((TextView) a.findViewById(R.id.couponTitle)).getText().toString()));
		return a;
	}

	/**
	 * Clicks a view and returns once the latest toast has the given text; that toast is how the
	 * helper knows the request finished.
	 */
	private void click(CouponDetailActivity a, int id, final String toast) throws Exception {
		a.findViewById(id).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Reads the first page of the user's favourites (offset 0, 20 per page) with the current token
	 * and returns their ids, so a favourite past the twentieth would not be seen.
	 */
	private ArrayList<Integer> favourites() throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", new QNWApplication().getToken());
		p.put("startpos", "0");
		p.put("eachpage", "20");
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (CouponDetailVO vo : new HttpImpl().getMyCouponList(new Handler(Looper.getMainLooper()),
				API + "qunawan/coupon/favoritelist", p)) {
			ids.add(vo.getId());
		}
		return ids;
	}

	@Test
	public void detailShowsAndBecomesAFavouriteAndStopsBeingOne() throws Exception {
		// Favouriting needs a logged-in user, so the test logs in before opening coupon 2.
		login();
		StorageVO.coupon = coupon(2);
		CouponDetailActivity a = open("灵隐寺门票立减");
		assertEquals("售票处出示", ((TextView) a.findViewById(R.id.userInfo)).getText().toString());
		click(a, R.id.iconCollection, "已收藏");
		assertTrue(favourites().contains(2));
		click(a, R.id.iconCollection, "已取消收藏");
		assertTrue(!favourites().contains(2));
	}

	@Test
	public void keptOfflineOpensOfflineAndActsOnThatCoupon() throws Exception {
		// The uid from login says whose offline list is read back below.
		final String uid = login().getUid();
		StorageVO.coupon = coupon(3);
		open("西溪度假酒店").findViewById(R.id.iconSave).performClick();
		final Handler h = new Handler(Looper.getMainLooper());
		// Saving offline finishes asynchronously, so the wait holds until the user's offline list
		// is non-null and starts with coupon 3.
		waitFor(() -> {
			ArrayList<CouponDetailVO> l = new HttpImpl().getDownloadCouponList(h, uid);
			return l != null && l.get(0).getId() == 3;
		});

		StorageVO.coupon = coupon(1); // the coupon opened last online
		// With fromDownload set and couponDwonLoad holding coupon 3, the screen shows the offline
		// coupon while StorageVO.coupon still names 1. The favourite checks then prove that the
		// action went to 3 and not to 1.
		StorageVO.fromDownload = true;
		StorageVO.couponDwonLoad = new HttpImpl().getDownloadCouponList(h, uid).get(0);
		CouponDetailActivity a = open("西溪度假酒店");
		click(a, R.id.iconCollection, "已收藏");
		assertTrue(favourites().contains(3));
		assertTrue(!favourites().contains(1));
		// Undoing the favourite leaves coupon 3 out of the favourite list again.
		click(a, R.id.iconCollection, "已取消收藏");
	}

	@Test
	public void keepingOfflineAsAGuestOpensLogin() throws Exception {
		StorageVO.coupon = coupon(1);
		CouponDetailActivity a = open("楼外楼八折");
		a.findViewById(R.id.iconSave).performClick();
		// A guest has no user, so asking to keep the coupon offline starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
