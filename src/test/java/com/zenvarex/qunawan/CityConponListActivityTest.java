/*
 * Robolectric tests for the city coupon list, run as a guest against the stub server. The screen
 * opens with four coupons, and each test checks how its search box changes the list.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.CityDetailVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityConponListActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void city() throws Exception {
		Screens.guest();
		CityDetailVO city = new CityDetailVO();
		city.setCityid("101");
		city.setLat(30.27);
		city.setLng(120.15);
		// The screen reads its city from this static, so it must be set before each build.
		StorageVO.cityDetailVO = city;
	}

	@Test
	public void aCityCouponSearchListsItsResultsAndOpensOne() throws Exception {
		CityConponListActivity activity = Robolectric.buildActivity(CityConponListActivity.class).setup().get();
		ListView list = Screens.listWithRows(activity, R.id.listview);
		assertEquals(4, list.getAdapter().getCount());

		((TextView) activity.findViewById(R.id.findContent)).setText("楼外楼");
		activity.findViewById(R.id.btnSearch).performClick();
		// The search result arrives asynchronously, so the test waits until the list shrinks to
		// the single match before clicking it.
		Screens.waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertEquals(CouponDetailActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		assertEquals(1, StorageVO.coupon.getId());
		// fromDownload must be false when the coupon is opened from this list.
		assertEquals(false, StorageVO.fromDownload);
	}

	@Test
	public void anEmptySearchOnlyAsks() throws Exception {
		CityConponListActivity activity = Robolectric.buildActivity(CityConponListActivity.class).setup().get();
		ListView list = Screens.listWithRows(activity, R.id.listview);
		activity.findViewById(R.id.btnSearch).performClick();
		// An empty keyword only shows a toast, and the list keeps its four rows.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("请输入关键字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
