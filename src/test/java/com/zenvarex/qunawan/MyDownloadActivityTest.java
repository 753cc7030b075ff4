/*
 * Checks the offline-downloads screen with one kept place, one coupon and one travel circle.
 * Before each test, the three download lists for the logged-in uid are emptied and refilled
 * through HttpImpl. The test then waits until each list holds exactly one entry, so every test
 * starts from the same three items. The tests open each kept item from its tab, follow the circle
 * into its plays, and delete the place in edit mode.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.LYQDownloadVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {
	private static final String API = "https://mobileapp.travelapp.example/api/mobile/qunawan/";
	private final HttpImpl http = new HttpImpl();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String uid;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Turns alternating key and value arguments into a map. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static HashMap<String, String> params(String... kv) {
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	/** Keeps 西湖, coupon 1 and travel circle 1 offline, as their detail screens do. */
	@Before
	public void keepOffline() throws Exception {
		Screens.login();
		uid = new QNWApplication().getUserVo().getUid();
		// Emptying the lists first keeps leftovers from earlier tests out, so the wait below can
		// require a size of exactly one.
		http.updateDownloadPoiList(new ArrayList<POIDownloadVO>(), uid);
		http.updateDownloadCouponList(new ArrayList<CouponDetailVO>(), uid);
		http.updateDownloadLYQList(new ArrayList<LYQDownloadVO>(), uid);
		http.downloadPOI(handler, API + "poi/download", params("uid", uid, "code", "xihu"));
		http.downloadLYQ(handler, API + "lyq/download", params("uid", uid, "id", "1"));
		// The coupon is downloaded from its detail, which is fetched first by id 1.
		http.downloadCoupon(handler, uid, http.getCouponDetailById(handler, API + "coupon/detail", params("id", "1")));
		Screens.waitFor(() -> one(http.getDownloadPoiList(handler, uid)) && one(http.getDownloadLYQList(handler, uid))
				&& one(http.getDownloadCouponList(handler, uid)));
	}

	/** A list read while its file is being written may be null. */
	private static boolean one(ArrayList<?> list) {
		return list != null && list.size() == 1;
	}

	private static ListView rows(MyDownloadActivity screen, int id) throws Exception {
		final ListView list = (ListView) screen.findViewById(id);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Taps the first row and requires StorageVO.fromDownload to be set. It returns the class name
	 * of the screen that the tap started.
	 */
	private static String open(MyDownloadActivity screen, int id) throws Exception {
		ListView list = rows(screen, id);
		list.performItemClick(null, 0, 0);
		assertTrue(StorageVO.fromDownload);
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void eachKeptItemIsListedAndOpensOffline() throws Exception {
		final MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// The download button is expected to read 3, one kept item from each of the three lists.
		Screens.waitFor(() -> ((Button) more.findViewById(R.id.downloadText)).getText().toString().equals("3"));

		MyDownloadActivity screen = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		assertEquals(PoiDetailActivity.class.getName(), open(screen, R.id.poiListview));
		assertEquals("西湖", StorageVO.poiDownloadVo.getPoiDetailVO().getName());

		// The second and third tabs switch to the coupon and circle lists, whose ids open() then
		// waits on.
		screen.findViewById(R.id.menuSecond).performClick();
		assertEquals(CouponDetailActivity.class.getName(), open(screen, R.id.couponListview));
		assertEquals(1, StorageVO.couponDwonLoad.getId());

		screen.findViewById(R.id.menuThird).performClick();
		assertEquals(LYQDetailActivity.class.getName(), open(screen, R.id.lyqListview));
		assertEquals("1", StorageVO.lyqDownloadVo.getLyqDetailVO().getId());

		// the offline circle's plays show their titles
		StorageVO.lyqCatalogVO = StorageVO.lyqDownloadVo.getLyqDetailVO().getCataloglist().get(0);
		LYQCatalogPlaysActivity plays = Robolectric.buildActivity(LYQCatalogPlaysActivity.class).setup().get();
		ListView l = Screens.listWithRows(plays, R.id.listview);
		assertEquals("灵隐祈福", ((TextView) l.getAdapter().getView(1, null, l).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aDeletedOneIsGone() throws Exception {
		MyDownloadActivity screen = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		final ListView list = rows(screen, R.id.poiListview);
		final Object before = list.getAdapter();
		screen.findViewById(R.id.btnEditor).performClick();
		// Edit mode replaces the adapter, so the wait compares identity with the old one before
		// reading a row that shows the delete icon.
		Screens.waitFor(() -> list.getAdapter() != before);
		View row = list.getAdapter().getView(0, null, list);
		View del = row.findViewById(R.id.delImage);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// Runs the work queued on the main looper by the delete click, so both the list and the
		// stored POI list are empty when checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, http.getDownloadPoiList(handler, uid).size());
	}
}
