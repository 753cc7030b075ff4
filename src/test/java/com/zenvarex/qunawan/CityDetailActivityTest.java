/*
 * Robolectric tests for the city page and the lists it leads to, run as a guest against the stub
 * server with Robolectric's Conscrypt mode off. open stores the city in StorageVO and waits for
 * its description, so every test starts from a loaded page. City 101 has full content, while 102
 * has no travel circles.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.CityVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;

@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class CityDetailActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void guest() throws Exception {
		Screens.guest();
	}

	private static CityDetailActivity open(int id, String name) throws Exception {
		CityVO city = new CityVO();
		city.setId(id);
		city.setName(name);
		StorageVO.cityVo = city;
		CityDetailActivity activity = Robolectric.buildActivity(CityDetailActivity.class).setup().get();
		TextView desc = (TextView) activity.findViewById(R.id.desc);
		// The page fills its text asynchronously, and a non-empty description marks the load as
		// finished.
		Screens.waitFor(() -> desc.getText().length() > 0);
		return activity;
	}

	@Test
	public void theCityPageShowsAndEachButtonOpensItsScreen() throws Exception {
		CityDetailActivity activity = open(101, "杭州");
		assertEquals("杭州", ((TextView) activity.findViewById(R.id.cityDetailTitle)).getText().toString());
		assertEquals("杭州是浙江省省会，以西湖闻名。", ((TextView) activity.findViewById(R.id.desc)).getText().toString());
		assertEquals("西湖", ((TextView) activity.findViewById(R.id.picDesc)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLyq).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTraffic).getVisibility());

		// buttons and screens are parallel arrays: the button at index i must open the activity at
		// index i, so both must keep the same length and order.
		int[] buttons = { R.id.layoutSpecialFood, R.id.layoutTravelGuid, R.id.btnLYQ, R.id.btnYouji, R.id.layoutNearSign,
				R.id.layoutNavigation, R.id.layoutImpress };
		Class<?>[] screens = { CityFoodActivity.class, CityTravelGuidActivity.class, CityLYQActivity.class, CityJCYJActivity.class,
				PoiListActivity.class, PoiTrafficActivity.class, LYQImpressActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), Screens.nextStarted(activity).getComponent().getClassName());
		}
		// The clicks leave the city id and name in StorageVO for the screens they open.
		assertEquals("101", StorageVO.typeId);
		assertEquals("杭州", StorageVO.poiDetailVO.getName());
	}

	@Test
	public void aCityWithoutTravelCirclesHidesThem() throws Exception {
		CityDetailActivity activity = open(102, "宁波");
		assertEquals(View.GONE, activity.findViewById(R.id.layoutLyq).getVisibility());
	}

	@Test
	public void aLinkInTheSummaryOpensItsPlace() throws Exception {
		CityDetailActivity activity = open(101, "杭州");
		TextView summary = (TextView) activity.findViewById(R.id.summary);
		Spanned text = (Spanned) summary.getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// The summary must hold exactly one link, and its click sets the place code to xihu.
		assertEquals(1, links.length);
		links[0].onClick(summary);
		assertEquals(PoiDetailActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		assertEquals("xihu", StorageVO.poicode);
	}

	@Test
	public void theFoodListShowsTheCitysDishesAndOpensTheirPlace() throws Exception {
		open(101, "杭州");
		CityFoodActivity food = Robolectric.buildActivity(CityFoodActivity.class).setup().get();
		ListView list = Screens.listWithRows(food, R.id.listview);
		// The stub server lists two dishes for city 101, and the first belongs to place louwailou.
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(PoiDetailActivity.class.getName(), Screens.nextStarted(food).getComponent().getClassName());
		assertEquals("louwailou", StorageVO.poicode);
	}

	@Test
	public void theGuideAndNotesListsOpenANote() throws Exception {
		open(101, "杭州");
		CityTravelGuidActivity guide = Robolectric.buildActivity(CityTravelGuidActivity.class).setup().get();
		ListView list = Screens.listWithRows(guide, R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals(YouJiDetailActivity.class.getName(), Screens.nextStarted(guide).getComponent().getClassName());
		// Position 1 in the guide list and in the notes list must be the same note, so both clicks
		// leave the same yid.
		String yid = StorageVO.YouJiVo.getYid();

		CityJCYJActivity notes = Robolectric.buildActivity(CityJCYJActivity.class).setup().get();
		list = Screens.listWithRows(notes, R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals(YouJiDetailActivity.class.getName(), Screens.nextStarted(notes).getComponent().getClassName());
		assertEquals(yid, StorageVO.YouJiVo.getYid());
	}

	@Test
	public void aTravelCircleOfTheCityOpensItsDetail() throws Exception {
		open(101, "杭州");
		// Cleared first, so the final check proves the click set the circle id to 1.
		StorageVO.lyqId = "";
		CityLYQActivity circles = Robolectric.buildActivity(CityLYQActivity.class).setup().get();
		ListView list = Screens.listWithRows(circles, R.id.listview);
		// City 101 has a single travel circle on the stub server.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		assertEquals(LYQDetailActivity.class.getName(), Screens.nextStarted(circles).getComponent().getClassName());
		assertEquals("1", StorageVO.lyqId);
	}
}
