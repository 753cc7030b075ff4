/*
 * Checks the nearby search list at two positions. Near the hotels, it lists two results under the
 * hotel title, and a tap opens the route screen with the chosen place. Far away, it shows a
 * no-result toast and hides the progress layout.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKPoiInfo;
import com.zenvarex.qunawan.vo.StorageVO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NearSearchListActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void map() {
		// Before each test, a new map manager built on the Robolectric application is put in
		// StorageVO.
		StorageVO.mBMapMan = new BMapManager(RuntimeEnvironment.getApplication());
	}

	@Test
	public void hotelSearchListsNearbyHotelsAndTapOpensRoute() throws Exception {
		at(30.258, 120.163);
		StorageVO.searchType = 0;
		NearSearchListActivity a = Robolectric.buildActivity(NearSearchListActivity.class).setup().get();
		ListView l = list(a, R.id.listView);
		waitFor(() -> rows(l) > 0);
		assertEquals("周边酒店", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(2, rows(l));
		MKPoiInfo first = (MKPoiInfo) l.getAdapter().getItem(0);
		assertEquals("湖滨大酒店", first.name);
		// The tap must copy the tapped result into StorageVO.poiDetailVO, name and latitude
		// included, as PoiTrafficActivity starts.
		l.performItemClick(null, 0, 0);
		assertEquals(PoiTrafficActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("湖滨大酒店", StorageVO.poiDetailVO.getName());
		assertEquals(30.258, StorageVO.poiDetailVO.getLat(), 1e-6);
	}

	@Test
	public void nothingNearbySaysSo() throws Exception {
		at(39.9, 116.4);
		StorageVO.searchType = 6;
		NearSearchListActivity a = Robolectric.buildActivity(NearSearchListActivity.class).setup().get();
		// The wait watches the latest toast text for the no-result message. After that, the
		// progress layout must be gone.
		waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.layoutProgress).getVisibility());
	}
}
