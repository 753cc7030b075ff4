/*
 * Robolectric tests drive the city travel screen: its hot-city grid, the province-then-city picker
 * pair, and the city list's paging. Each test builds activities with Robolectric, finds views by
 * id and clicks them. It then checks which activity was started and what the screens left in the
 * static StorageVO fields they share. In the picker test the result intents are passed back by
 * hand with receiveResult, so the order is: start, build the picked screen, click, then feed its
 * result back.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.control.MyViewGroup;
import com.zenvarex.qunawan.vo.CityVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityTravelActivityTest {
	/**
	 * The stub server is started once for the class; every test class here calls ensureStarted, so
	 * it is called many times across a run.
	 */
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void guest() throws Exception {
		// Runs before each test so every test begins as a guest, not as a user left behind by an
		// earlier test.
		Screens.guest();
	}

	/**
	 * Finds the hot-city view whose CityVO tag has the given name and skips children with a null
	 * tag, such as the gap views between cities. When no city matches it throws an AssertionError
	 * naming the city, so a wrong fixture fails with that message.
	 */
	private static TextView hotCity(MyViewGroup hot, String name) {
		for (int i = 0; i < hot.getChildCount(); i++) {
			Object tag = hot.getChildAt(i).getTag();
			if (tag != null && ((CityVO) tag).getName().equals(name)) {
				return (TextView) hot.getChildAt(i);
			}
		}
		throw new AssertionError(name + " is not among the hot cities");
	}

	@Test
	public void hotCitiesShowAndATapOpensTheCityPageOrItsPlaces() throws Exception {
		CityTravelActivity activity = Robolectric.buildActivity(CityTravelActivity.class).setup().get();
		MyViewGroup hot = (MyViewGroup) activity.findViewById(R.id.hotCityLayout);
		// The grid fills asynchronously, so the child count is checked only after at least one
		// child has appeared.
		Screens.waitFor(() -> hot.getChildCount() > 0);
		// each city is followed by a one-space gap
		assertEquals(6, hot.getChildCount());

		// 杭州 has a detail page, so the click opens CityDetailActivity and stores the tapped city,
		// id 101, in StorageVO.cityVo.
		hotCity(hot, "杭州").performClick();
		assertEquals(CityDetailActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		assertEquals(101, StorageVO.cityVo.getId());

		// a city without a detail page (hasdetail 0) opens its place list
		hotCity(hot, "广州").performClick();
		assertEquals(PoiListActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		// The place list's query is left in StorageVO: type citycicerone and the city's id, 104,
		// as a string.
		assertEquals("citycicerone", StorageVO.type);
		assertEquals("104", StorageVO.typeId);
	}

	@Test
	public void pickingAProvinceThenACityReturnsThemAndOpensTheCity() throws Exception {
		CityTravelActivity travel = Robolectric.buildActivity(CityTravelActivity.class).setup().get();
		TextView shengfen = (TextView) travel.findViewById(R.id.defaultShengfen);
		TextView city = (TextView) travel.findViewById(R.id.defaultCity);
		city.performClick(); // no province yet: only a hint
		assertEquals(null, shadowOf(travel).getNextStartedActivity());

		shengfen.performClick();
		Intent pick = shadowOf(travel).getNextStartedActivity();
		assertEquals(ProvinceListActivity.class.getName(), pick.getComponent().getClassName());
		// Robolectric records a started activity without launching it, so the province screen is
		// built here from the recorded intent.
		ProvinceListActivity province = Robolectric.buildActivity(ProvinceListActivity.class, pick).setup().get();
		LinearLayout content = (LinearLayout) province.findViewById(R.id.layoutContent);
		Screens.waitFor(() -> content.getChildCount() > 0);
		// region head, then 浙江 and its line
		((ViewGroup) content.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(province).getResultCode());
		// Handing the province screen's result intent back to the travel screen takes the place of
		// the system returning it, and the travel screen then shows the chosen name.
		shadowOf(travel).receiveResult(pick, Activity.RESULT_OK, shadowOf(province).getResultIntent());
		assertEquals("浙江", shengfen.getText().toString());

		city.performClick();
		pick = shadowOf(travel).getNextStartedActivity();
		assertEquals(CityListActivity.class.getName(), pick.getComponent().getClassName());
		// Choosing 浙江 has already stored its id, 11, in StorageVO.shengfenid by the time the city
		// list is started.
		assertEquals("11", StorageVO.shengfenid);
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, pick).setup().get();
		ListView list = Screens.listWithRows(cities, R.id.listview);
		shadowOf(list).performItemClick(0);
		shadowOf(travel).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("杭州", city.getText().toString());

		// With both pickers filled, the search button opens the picked city's detail page.
		travel.findViewById(R.id.btnSearch).performClick();
		assertEquals(CityDetailActivity.class.getName(), Screens.nextStarted(travel).getComponent().getClassName());
		assertEquals("杭州", StorageVO.cityVo.getName());
	}

	@Test
	public void aNewListStartsAtTheTopAndANextPageCityKeepsItsCityPage() throws Exception {
		// The city list reads the province from this static field, so it is set before the
		// activity is built.
		StorageVO.shengfenid = "11";
		CityListActivity.startpos = 7; // left over from an earlier list
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = Screens.listWithRows(cities, R.id.listview);
		// startpos ends at 2 whatever value an earlier list left, so a new list does not continue
		// from the old offset.
		assertEquals(2, CityListActivity.startpos);

		CityListActivity.startpos = 1; // as if the first page had held one city: the next page starts at 宁波
		// Pulling asks for the next page from offset 1, and the wait holds until the list has
		// three rows.
		Screens.pull(cities.findViewById(R.id.listview));
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		// Row 2 is 宁波 from the next page. Its CityVO comes back in the result intent under cityvo
		// with hasdetail 1, so a city loaded by paging keeps its detail-page flag.
		shadowOf(list).performItemClick(2);
		CityVO picked = (CityVO) shadowOf(cities).getResultIntent().getSerializableExtra("cityvo");
		assertEquals("宁波", picked.getName());
		assertEquals(1, picked.getHasdetail());
	}
}
