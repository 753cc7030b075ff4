/*
 * Checks that the theme grid loads the themes for the type set in StorageVO and that tapping one
 * stores that theme in StorageVO and starts the place list. Each test begins as a guest located at
 * the shared LAT and LNG from Screens.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.zenvarex.qunawan.pull.lib.PullToRefreshGridView;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.ThemeVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ThemeListActivityTest {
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
	public void themeTapOpensItsPlaces() throws Exception {
		StorageVO.type = "freepaly";
		ThemeListActivity a = Robolectric.buildActivity(ThemeListActivity.class).setup().get();
		// The grid sits inside the pull-to-refresh wrapper; getRefreshableView returns the
		// GridView itself.
		GridView g = ((PullToRefreshGridView) a.findViewById(R.id.gridOutdoors)).getRefreshableView();
		waitFor(() -> g.getAdapter() != null);
		assertEquals(3, g.getAdapter().getCount());
		assertEquals("古城寻幽", ((ThemeVO) g.getAdapter().getItem(1)).getTitle());
		// Position 1 with id 1 is the second theme, so its id "2" and its title are expected in
		// StorageVO.typeId and poilisttitle, with the type switched to "theme".
		g.performItemClick(null, 1, 1);
		assertEquals(PoiListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("theme", StorageVO.type);
		assertEquals("2", StorageVO.typeId);
		assertEquals("古城寻幽", StorageVO.poilisttitle);
	}
}
