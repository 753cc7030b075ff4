/*
 * Checks the route screen to a place. Setup puts a map manager, the device's position and a target
 * PoiDetailVO into static state, then builds the screen. The tests then advance the main looper so
 * that the address lookup and route search results arrive. They check the start-address text, the
 * route summary in the form "约<distance>/<h>小时<m>分钟", and the step rows. Another start can be
 * picked and handed back as an AddressVO under "addr", and an unknown target shows a no-route
 * message.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.at;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoiTrafficActivityTest {
	private PoiTrafficActivity a;

	@Before
	public void start() {
		StorageVO.mBMapMan = new BMapManager(RuntimeEnvironment.getApplication());
		// This sets the application's address, whose text is "浙江省杭州市西湖区". The screen shows a
		// different text later, so it works out the address from these coordinates itself.
		at(30.258, 120.163); // beside 湖滨大酒店
		PoiDetailVO target = new PoiDetailVO();
		target.setName("灵隐寺");
		target.setLat(30.241);
		target.setLng(120.101);
		// The screen reads its target from the static StorageVO.poiDetailVO when it is created, so
		// this must come before the build.
		StorageVO.poiDetailVO = target;
		a = Robolectric.buildActivity(PoiTrafficActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void drivingRouteListsStepsWithADistance() {
		// Idling for 3 s also moves the looper clock on, so work posted with a delay has run
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("浙江省杭州市上城区湖滨路8号", text(R.id.myLocation));
		assertEquals("约6公里/0小时6分钟", text(R.id.routePlan));
		LinearLayout detail = (LinearLayout) a.findViewById(R.id.layoutPlanDetail);
		// One child for 全程, one for the distance row with its policy button, and one for the
		// single route step.
		assertEquals(3, detail.getChildCount()); // 全程, the distance with the policy button, one step
	}

	@Test
	public void walkingRouteStartsAtThePickedStart() {
		// A single idle lets the device address arrive before the start field is tapped.
		shadowOf(Looper.getMainLooper()).idle(); // the device's address comes in
		a.findViewById(R.id.layoutMylocation).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		AddressVO start = new AddressVO();
		start.setName("灵隐寺山门");
		start.setLat(30.241);
		start.setLng(120.101);
		// The start comes back the way PoiListSelectActivity returns it: RESULT_OK and an
		// AddressVO under "addr".
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("addr", start));
		a.findViewById(R.id.btnMapRight).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("灵隐寺山门", text(R.id.myLocation));
		// Start and target both sit at 30.241, 120.101, so the distance shown is 0米, while the
		// time still shows 1分钟.
		assertEquals("约0米/0小时1分钟", text(R.id.routePlan));
	}

	@Test
	public void unknownTransitTargetSaysNoRoute() {
		// No coordinates are set on this target, only a name, so the route search after the
		// btnMapCenter click finds nothing.
		PoiDetailVO nowhere = new PoiDetailVO();
		nowhere.setName("没有这个地方");
		StorageVO.poiDetailVO = nowhere;
		a.findViewById(R.id.btnMapCenter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("抱歉,未找到该地点的公交路线!", text(R.id.routePlan));
	}
}
