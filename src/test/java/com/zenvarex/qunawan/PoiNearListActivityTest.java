/*
 * Checks the near-place list. With StorageVO set to the "nearfind" type and a place name, the
 * screen loads the places around that place into its list and puts one map overlay per row. A row
 * click opens the detail screen, and picking a narrower distance reloads both the list and the
 * markers. A map manager is put into StorageVO before the activity is built.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapView;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PoiNearListActivityTest {
	@BeforeClass
	public static void server() {
		// The list loads from this server, so it is started once for the class.
		StubServer.ensureStarted();
	}

	@Before
	public void token() throws Exception {
		guest();
		at(LAT, LNG);
		// Stored in the static StorageVO before the activity is built, so it is already there when
		// the screen is created.
		StorageVO.mBMapMan = new BMapManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void placesNearANamedPlaceListAndShowOnTheMap() throws Exception {
		// Both fields are set after at(), which clears nearPoiName, and before the build, so the
		// screen reads them on creation.
		StorageVO.type = "nearfind";
		StorageVO.nearPoiName = "杭州市西湖";
		PoiNearListActivity a = Robolectric.buildActivity(PoiNearListActivity.class).setup().get();
		ListView l = list(a, R.id.listview);
		waitFor(() -> rows(l) > 0);
		// The title shows "西湖", although the name given was "杭州市西湖".
		assertEquals("西湖", ((TextView) a.findViewById(R.id.poiListTitle)).getText().toString());
		assertEquals(8, rows(l));
		assertEquals("西湖", ((PoiVO) l.getAdapter().getItem(0)).getName());
		// 8 overlays for 8 rows: the map gets one marker per listed place.
		assertEquals(8, ((MapView) a.findViewById(R.id.bmapView)).getOverlays().size());
		l.performItemClick(null, 0, 0);
		assertEquals(PoiDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The row click stores the place code in StorageVO, which the detail screen it starts can
		// then read.
		assertEquals("xihu", StorageVO.poicode);

		// a narrower list replaces the map's markers
		Object before = l.getAdapter();
		a.findViewById(R.id.spDistance).performClick();
		// The item at index 1 in the distance dialog is the 1KM choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 1KM
		// The adapter is compared by identity, because a new adapter marks the reload after the
		// distance change.
		waitFor(() -> l.getAdapter() != before);
		assertEquals(1, rows(l));
		// One overlay, not 8 + 1 = 9, so the old markers were removed and not added to.
		assertEquals(1, ((MapView) a.findViewById(R.id.bmapView)).getOverlays().size());
	}
}
