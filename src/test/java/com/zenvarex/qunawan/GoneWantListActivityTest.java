/*
 * A Robolectric test of the lists of places a user wants to visit and has visited. It signs up a
 * fresh user and marks place 1001 as wanted and 1003 as gone through direct calls. It then opens
 * the list with StorageVO.wantype 0 and switches tabs with btnGone, checking each tab's single
 * row, its time and that a tap opens the place's detail.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoneWantListActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/**
	 * Row 0 is built straight from the adapter, so its name can be read before the list lays out
	 * any rows.
	 */
	private static String firstName(ListView list) {
		View row = list.getAdapter().getView(0, null, list);
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void wantAndGoneListsShowWhatTheUserMarked() throws Exception {
		Personal.signUp();
		Personal.call("poi/want", "lid", "1001");
		Personal.call("poi/gone", "lid", "1003");
		StorageVO.wantype = 0;
		GoneWantListActivity a = Robolectric.buildActivity(GoneWantListActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		// At first the adapter may be unset or hold other data, so the wait needs both a non-null
		// adapter and 西湖 as the first name.
		Screens.waitFor(() -> list.getAdapter() != null && firstName(list).equals("西湖"));
		assertEquals(1, list.getAdapter().getCount());
		// when it was marked: just now
		View row = list.getAdapter().getView(0, null, list);
		// The mark was just made, so the time line ends in 秒前.
		assertTrue(((TextView) row.findViewById(R.id.dataLine)).getText().toString().endsWith("秒前"));

		a.findViewById(R.id.btnGone).performClick();
		// Switching to the gone tab reloads the list, so the wait is for 雷峰塔 to become the first
		// row.
		Screens.waitFor(() -> firstName(list).equals("雷峰塔"));
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(PoiDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("leifengta", StorageVO.poicode);
		// account/mywantlist must not appear in StubServer.PLAIN_CALLS during this flow.
		assertFalse(StubServer.PLAIN_CALLS.contains("account/mywantlist"));
	}
}
