/*
 * Tests the nearby places list under Robolectric against the stub server. Before each test, start
 * makes the user a guest, fixes the location, sets StorageVO.type to nearfind, builds the activity
 * and waits until the list has rows. The helper pick opens a filter button's dialog, chooses an
 * entry and waits for the list to be replaced or for the empty text to appear. The tests check the
 * list order, the distance and category filters, the map overlay, an address picked on another
 * screen, and the city tab.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PoiListActivityTest {
	private PoiListActivity a;
	private ListView l;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guest();
		at(LAT, LNG);
		StorageVO.type = "nearfind";
		a = Robolectric.buildActivity(PoiListActivity.class).setup().get();
		l = list(a, R.id.listview);
		waitFor(() -> rows(l) > 0);
	}

	/** Picks an entry of a filter's dialog and waits for the list the stand-in returns then. */
	private void pick(int button, int entry) throws Exception {
		ListAdapter before = l.getAdapter();
		a.findViewById(button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		// A new adapter object marks a finished reload; the empty text covers a filter that
		// returns no places, where the adapter may not change.
		waitFor(() -> l.getAdapter() != before || a.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
	}

	private String name(int row) {
		return ((PoiVO) l.getAdapter().getItem(row)).getName();
	}

	@Test
	public void nearbyPlacesComeNearestFirstAndTapOpensDetail() {
		assertEquals(8, rows(l));
		assertEquals("西湖", name(0));
		l.performItemClick(null, 1, 1);
		assertEquals(PoiDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Tapping a row puts that row's code into StorageVO.poicode for the detail screen.
		assertEquals(((PoiVO) l.getAdapter().getItem(1)).getCode(), StorageVO.poicode);
	}

	@Test
	public void distanceFilterNarrowsTheList() throws Exception {
		pick(R.id.spDistance, 1); // 1KM
		// Only one place lies within 1KM, and the map overlay then holds exactly that one item.
		assertEquals(1, rows(l));
		com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) a.findViewById(R.id.bmapView);
		assertEquals(1, map.getOverlays().size());
		assertEquals(1, ((com.baidu.mapapi.map.ItemizedOverlay<?>) map.getOverlays().get(0)).size());
		assertEquals("1KM", ((TextView) a.findViewById(R.id.spDistance)).getText().toString());
		pick(R.id.spDistance, 0); // 全部
		assertEquals(8, rows(l));
	}

	@Test
	public void categoryFilterKeepsThatCategory() throws Exception {
		// The category dialog is built from categories loaded separately. The test waits for them,
		// then sleeps and idles so the work posted after they arrive has run before the dialog
		// opens.
		waitFor(() -> StorageVO.mListNearType != null);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		pick(R.id.sptrait, 2); // 人文古迹, from the stand-in's nearby categories
		assertEquals("人文古迹", ((TextView) a.findViewById(R.id.sptrait)).getText().toString());
		assertEquals(4, rows(l));
		assertEquals("灵隐寺", name(0));
	}

	@Test
	public void pickedAddressBecomesTitleAndCentre() throws Exception {
		a.findViewById(R.id.poiListTitle).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(PoiListSelectActivity.class.getName(), pick.getComponent().getClassName());
		AddressVO addr = new AddressVO();
		addr.setName("南京市夫子庙");
		addr.setLat(32.02);
		addr.setLng(118.788);
		ListAdapter before = l.getAdapter();
		// The picked address comes back in the "addr" extra. The title shows the name without its
		// leading city part, and the list reloads around the new point with that place first.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("addr", addr));
		assertEquals("夫子庙", ((TextView) a.findViewById(R.id.poiListTitle)).getText().toString());
		waitFor(() -> l.getAdapter() != before);
		assertEquals("夫子庙", name(0));
	}

	@Test
	public void mapModeShowsThePlacesOnTheMap() {
		a.findViewById(R.id.mapMode).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bmapView).getVisibility());
		assertEquals(a.getString(R.string.list_mode), ((TextView) a.findViewById(R.id.mapMode)).getText().toString());
		com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) a.findViewById(R.id.bmapView);
		assertEquals(8, ((com.baidu.mapapi.map.ItemizedOverlay<?>) map.getOverlays().get(0)).size());
	}

	@Test
	public void listComesBackAfterAFilterChangedInMapMode() throws Exception {
		// The filter is changed while the map is shown; switching back must show the list already
		// filtered to one row.
		a.findViewById(R.id.mapMode).performClick();
		pick(R.id.spDistance, 1); // 1KM
		a.findViewById(R.id.mapMode).performClick();
		assertEquals(View.VISIBLE, l.getVisibility());
		assertEquals(1, rows(l));
	}

	@Test
	public void cityTabIsMarkedAndOpensCityGuide() {
		a.findViewById(R.id.footCityIcon).performClick();
		// The city tab is marked with white text, and the type switches to citycicerone before the
		// city guide starts.
		assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.footCityText)).getCurrentTextColor());
		assertEquals("citycicerone", StorageVO.type);
		assertEquals(CityTravelActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
