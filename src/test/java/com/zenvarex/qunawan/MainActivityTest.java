/*
 * Checks the home screen: hot theme and season rows, footer tabs, the travel circle list, the
 * SendService lifecycle and the location-driven city guide. Setup gives the application a token
 * from the not-logged-in call, clears sendService, builds MainActivity and waits until both theme
 * views are loaded. Taps mostly hand data on through static StorageVO fields (type, mtid, issue,
 * lyqId), so the tests check those fields next to the started intent.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.service.SendService;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		// InitActivity has given the application a token before the home screen opens
		HashMap<String, String> device = new HashMap<String, String>();
		// The device map carries only uuid "test".
		device.put("uuid", "test");
		((QNWApplication) RuntimeEnvironment.getApplication()).setToken(new HttpImpl().getUnLonginToken(
				new Handler(Looper.getMainLooper()), "https://mobileapp.example/api/mobile/base/notlogin", device));
		// Cleared so that the value afterwards is only what this screen sets.
		StorageVO.sendService = null;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout themes = main.findViewById(R.id.themeContent);
		// Themes load asynchronously; two children mean the rows exist and can be tapped.
		Screens.waitFor(() -> themes.getChildCount() == 2);
	}

	@Test
	public void hotRowsOpenHotPoiListWithTheirFields() {
		TextView title = main.findViewById(R.id.themeTitle);
		assertEquals("江南水乡", title.getText().toString());
		// The hot theme row sets type "hottheme", mtid "101" and issue "1" before opening the
		// list.
		main.findViewById(R.id.frameLayout).performClick();
		assertEquals(HotPoiListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("hottheme", StorageVO.type);
		assertEquals("101", StorageVO.mtid);
		assertEquals("1", StorageVO.issue);

		// A season row uses type "hotseason"; season2 carries mtid "202".
		main.findViewById(R.id.season2).performClick();
		assertEquals(HotPoiListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("hotseason", StorageVO.type);
		assertEquals("202", StorageVO.mtid);
	}

	@Test
	public void footerTabsOpenTheirScreens() {
		// The free-fly tab's text is white before any tap, and each tap below turns its own tab's
		// text white.
		assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.footFreeFlayText)).getCurrentTextColor());
		int[] tabs = { R.id.frameYouji, R.id.frameNearFind, R.id.frameCity, R.id.frameMore };
		int[] texts = { R.id.footDiscoverText, R.id.footNearText, R.id.footCityText, R.id.footPersonalText };
		Class<?>[] screens = { TravelsActivity.class, NearVisitActivity.class, CityTravelActivity.class, MoreActivity.class };
		// The three arrays are parallel: index i pairs a tab with its text view and the screen it
		// opens.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertEquals(Color.WHITE, ((TextView) main.findViewById(texts[i])).getCurrentTextColor());
		}
	}

	@Test
	public void aTravelCircleRowOpensItsCircle() throws Exception {
		// menu2 switches to the circle list, which fills asynchronously.
		main.findViewById(R.id.menu2).performClick();
		final android.widget.ListView circles = main.findViewById(R.id.listLyq);
		Screens.waitFor(() -> circles.getAdapter() != null && circles.getAdapter().getCount() > 0);
		shadowOf(circles).performItemClick(0);
		assertEquals(LYQDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The row's url ends with "lyq/" plus the id the tap stored, so a url ending "lyq/1" goes
		// with lyqId "1".
		assertTrue(((com.zenvarex.qunawan.vo.SpecialVO) circles.getAdapter().getItem(0)).getUrl().endsWith("lyq/" + StorageVO.lyqId));
	}

	@Test
	public void startsTheSendServiceAndStopsItOnConfirmedExit() {
		// The service is started when the screen is created; reading it removes it from
		// Robolectric's queue.
		assertEquals(SendService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// Back does not finish the screen at once; it asks for confirmation first.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's effect is posted to the main looper, so draining it must come
		// before the checks on finishing, sendService and the stopped service.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertNull(StorageVO.sendService);
		assertEquals(SendService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theDeviceLocationSetsTheAddressAndTheCityGuidesProvinceAndCity() throws Exception {
		// Permission, an enabled GPS provider and a last known fix are set before a second
		// MainActivity is built, since the one from setup was created without them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.259);
		fix.setLongitude(120.13);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The coordinates come back as strings of the fix's values: 30.259 gives "30.259".
		assertEquals("30.259", other.getLat());
		assertEquals("120.13", other.getLng());

		// 城市指南 preselects the province and city of the fix
		other.findViewById(R.id.frameCity).performClick();
		CityTravelActivity guide = Robolectric.buildActivity(CityTravelActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
		TextView province = guide.findViewById(R.id.defaultShengfen), city = guide.findViewById(R.id.defaultCity);
		try {
			// The guide fills the city asynchronously from the fix; 杭州 and 浙江 match the
			// coordinates set above.
			Screens.waitFor(() -> city.getText().toString().equals("杭州"));
			assertEquals("浙江", province.getText().toString());
		} finally {
			// shengfenName and cityName are static, so clearing them in finally stops later tests
			// starting with this province and city chosen, even after a failure.
			StorageVO.shengfenName = StorageVO.cityName = "";
		}
	}
}
