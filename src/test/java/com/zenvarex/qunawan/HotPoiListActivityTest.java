/*
 * A Robolectric test of the hot-theme place list. It sets the theme query in StorageVO (type
 * hottheme, mtid 102, issue 2), waits for the rows, checks the first title, and checks that a tap
 * opens the place detail with the tapped place's code stored.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HotPoiListActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void token() throws Exception {
		// Every test starts from a guest token.
		guest();
	}

	@Test
	public void hotThemeListsItsPlacesAndTapOpensDetail() throws Exception {
		StorageVO.type = "hottheme";
		StorageVO.mtid = "102";
		StorageVO.issue = "2";
		HotPoiListActivity a = Robolectric.buildActivity(HotPoiListActivity.class).setup().get();
		ListView l = list(a, R.id.listview);
		waitFor(() -> rows(l) > 0);
		assertEquals(2, rows(l));
		// The row view is built from the adapter directly, so its title can be read without laying
		// out the list.
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("楼外楼", ((TextView) row.findViewById(R.id.title)).getText().toString());
		// Position 1 is the fuzimiao place, so StorageVO.poicode ends up holding that code.
		l.performItemClick(row, 1, 1);
		assertEquals(PoiDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("fuzimiao", StorageVO.poicode);
	}
}
