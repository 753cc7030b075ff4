/*
 * Exercises the screens a travel circle's detail leads to, against the stub server started once
 * for the class. Before each test, guestStart runs, circle "1" is fetched synchronously into
 * StorageVO.lyqDetailVO and imageIndex is reset, so every screen reads the same static state the
 * detail screen would leave. Each test then picks a catalog, builds its activity, waits for the
 * asynchronous load and follows taps through the next started intent. The @After hook restores the
 * coupon page size that one test shrinks, because that static field outlives the test.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.CouponsTestSupport.*;
import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** The screens a travel circle's detail opens, fed as LYQDetailActivity leaves StorageVO. */
@RunWith(RobolectricTestRunner.class)
public class LYQCatalogScreensTest {

	@BeforeClass
	public static void server() {
		// Starts the stub server before any test in this class runs.
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guestStart();
		HashMap<String, String> p = new HashMap<String, String>();
		// The request carries the token held by QNWApplication and the circle id, so the reply is
		// circle "1".
		p.put("token", new QNWApplication().getToken());
		p.put("id", "1");
		// getLyqDetail returns the parsed circle directly, so lyqDetailVO is filled before any
		// screen is built.
		StorageVO.lyqDetailVO = new HttpImpl().getLyqDetail(new Handler(Looper.getMainLooper()), API + "qunawan/lyq/base", p);
		// Resetting to 0 makes the impressions screen start at its first picture, which the last
		// test expects to be 苏堤.
		StorageVO.imageIndex = 0;
	}

	@After
	public void pages() {
		// eachpage is static, and circleCouponsPageOnAndOpenTheirDetail sets it to 2, so restoring
		// 20 keeps later tests from paging two rows at a time.
		LYQCouponListActivity.eachpage = 20;
	}

	private static String next(Activity a) {
		// Robolectric removes the intent from its queue when it is read, so each call reports the
		// next screen started and throws a NullPointerException if none was.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void playsListAndAPlayOpensItsTravelNote() throws Exception {
		// Catalog 0 of circle "1" is the plays catalog, which lists three plays.
		StorageVO.lyqCatalogVO = StorageVO.lyqDetailVO.getCataloglist().get(0);
		LYQCatalogPlaysActivity a = Robolectric.buildActivity(LYQCatalogPlaysActivity.class).setup().get();
		final ListView l = list(a, R.id.listview);
		// The rows arrive after an asynchronous request, so the test polls with waitFor instead of
		// asserting at once.
		waitFor(() -> rows(l) > 0);
		assertEquals(3, rows(l));
		assertEquals("灵隐祈福", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.title)).getText().toString());
		// Tapping row 1, the same row whose title was just read, stores that play's note in
		// StorageVO.YouJiVo, here note "2".
		l.performItemClick(null, 1, 1);
		assertEquals(YouJiDetailActivity.class.getName(), next(a));
		assertEquals("2", StorageVO.YouJiVo.getYid());
		// The note screen reads StorageVO.YouJiVo as the tap left it, so building it straight
		// after the tap loads note "2" and its title 灵隐祈福记.
		YouJiDetailActivity note = Robolectric.buildActivity(YouJiDetailActivity.class).setup().get();
		TextView title = (TextView) note.findViewById(R.id.title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("灵隐祈福记", title.getText().toString());
	}

	@Test
	public void otherCatalogListsItsPlacesAndOpensOne() throws Exception {
		// Catalog 1 is the food catalog, whose title is 美食.
		StorageVO.lyqCatalogVO = StorageVO.lyqDetailVO.getCataloglist().get(1);
		LYQCatalogOtherActivity a = Robolectric.buildActivity(LYQCatalogOtherActivity.class).setup().get();
		final ListView l = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> l.getAdapter() != null);
		assertEquals("美食", ((TextView) a.findViewById(R.id.titleText)).getText().toString());
		assertEquals(1, l.getAdapter().getCount());
		l.performItemClick(null, 0, 0);
		assertEquals(PoiDetailActivity.class.getName(), next(a));
		// The tap records the place's code in StorageVO.poicode for PoiDetailActivity to read.
		assertEquals("louwailou", StorageVO.poicode);

		// 附近更多 lists the food places around the circle
		a.findViewById(R.id.btnNearMore).performClick();
		// The place list is built from the intent the button started, so it gets whatever extras
		// the button put there.
		PoiListActivity near = Robolectric.buildActivity(PoiListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		final ListView places = list(near, R.id.listview);
		waitFor(() -> rows(places) > 0);
		assertEquals(2, rows(places)); // 楼外楼 and 夫子庙
		assertEquals("楼外楼", ((com.zenvarex.qunawan.vo.PoiVO) places.getAdapter().getItem(0)).getName());
	}

	@Test
	public void circleCouponsPageOnAndOpenTheirDetail() throws Exception {
		// With two rows per page, three coupons need two pages: the first load shows 2 rows and
		// the pull below adds the third, giving 3.
		LYQCouponListActivity.eachpage = 2;
		LYQCouponListActivity a = Robolectric.buildActivity(LYQCouponListActivity.class).setup().get();
		final ListView l = list(a, R.id.listview);
		waitFor(() -> rows(l) == 2);
		// the list replies carry no original price: no crossed ￥0.0
		assertEquals(View.GONE, l.getAdapter().getView(0, null, l).findViewById(R.id.layoutOriginPrice).getVisibility());
		pull((PullToRefreshListView) a.findViewById(R.id.listview));
		waitFor(() -> rows(l) == 3);
		// Row 2 is the coupon that came from the second page.
		l.performItemClick(null, 2, 2);
		assertEquals(CouponDetailActivity.class.getName(), next(a));
	}

	@Test
	public void impressionsShowTheCirclePictures() {
		LYQImpressActivity a = Robolectric.buildActivity(LYQImpressActivity.class).setup().get();
		// picName shows the first picture because setup set imageIndex to 0.
		assertEquals("苏堤", ((TextView) a.findViewById(R.id.picName)).getText().toString());
	}
}
