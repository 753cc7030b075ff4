/*
 * Checks the nearby screen with a guest token at LAT, LNG. It covers the places list and its
 * detail link, the theme tab grid and its place list, the hotel button's search, and the empty
 * text when nothing is near. Each tap passes its choice on through StorageVO fields, which the
 * tests read back.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvarex.qunawan.pull.lib.PullToRefreshGridView;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NearVisitActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void token() throws Exception {
		guest();
		at(LAT, LNG);
	}

	@Test
	public void nearbyPlacesListAndTapOpensDetail() throws Exception {
		NearVisitActivity a = Robolectric.buildActivity(NearVisitActivity.class).setup().get();
		ListView l = list(a, R.id.listPoi);
		waitFor(() -> rows(l) > 0);
		assertEquals(5, rows(l)); // the places within 200 km
		assertEquals("西湖", ((PoiVO) l.getAdapter().getItem(0)).getName());
		// The places must arrive without StubServer recording poi/search among its plain calls.
		assertFalse(StubServer.PLAIN_CALLS.contains("poi/search"));
		l.performItemClick(null, 2, 2);
		assertEquals(PoiDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The code of position 2, read back from the adapter, must be the one stored for the
		// detail screen.
		assertEquals(((PoiVO) l.getAdapter().getItem(2)).getCode(), StorageVO.poicode);
	}

	@Test
	public void themeTabTapOpensThemePlaces() throws Exception {
		NearVisitActivity a = Robolectric.buildActivity(NearVisitActivity.class).setup().get();
		a.findViewById(R.id.menuTheme).performClick();
		GridView g = ((PullToRefreshGridView) a.findViewById(R.id.gridOutdoors)).getRefreshableView();
		waitFor(() -> g.getAdapter() != null);
		assertEquals(3, g.getAdapter().getCount());
		g.performItemClick(null, 0, 0);
		assertEquals(PoiListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Theme grid item 0 opens a list of type theme with type id 1.
		assertEquals("theme", StorageVO.type);
		assertEquals("1", StorageVO.typeId);
	}

	@Test
	public void hotelButtonOpensNearbyHotelSearch() {
		// Both clicks take effect at once, so no wait is needed. The hotel search gets searchType
		// 0 and the current latitude.
		NearVisitActivity a = Robolectric.buildActivity(NearVisitActivity.class).setup().get();
		a.findViewById(R.id.menuNearSearch).performClick();
		a.findViewById(R.id.btnHotel).performClick();
		assertEquals(NearSearchListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, StorageVO.searchType);
		assertEquals(LAT, StorageVO.poiLat, 1e-9);
	}

	@Test
	public void nothingNearbyShowsEmptyText() throws Exception {
		// Moved to 0.5, 0.5, the screen is expected to find no places and show the empty text.
		at(0.5, 0.5);
		NearVisitActivity a = Robolectric.buildActivity(NearVisitActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
	}
}
