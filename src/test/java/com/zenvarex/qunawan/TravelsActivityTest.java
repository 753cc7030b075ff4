/*
 * Exercises the travel-notes screen and the season list it leads to: the all-notes tab, the nearby
 * tab ordered by distance from a set location, and the season tab that opens TravelListActivity.
 * Each row click is checked to start YouJiDetailActivity with the chosen note left in
 * StorageVO.YouJiVo. Both tests start as a guest against the server started once per class.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServer;

/**
 * With Conscrypt off, HTTPS calls in this class use the JVM's own security providers.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class TravelsActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void guest() throws Exception {
		Screens.guest();
	}

	@Test
	public void theTabsListAllAndNearbyNotesAndOpenOne() throws Exception {
		// The application's address is the reference point for the nearby tab, and it is set
		// before setup so the activity sees it when it is built.
		AddressVO here = new AddressVO();
		here.setLat(30.26);
		here.setLng(120.13);
		((QNWApplication) RuntimeEnvironment.getApplication()).setAddressVO(here);
		TravelsActivity activity = Robolectric.buildActivity(TravelsActivity.class).setup().get();
		ListView all = Screens.listWithRows(activity, R.id.listAll);
		assertEquals(5, all.getAdapter().getCount());
		shadowOf(all).performItemClick(2);
		assertEquals(YouJiDetailActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		// Compares ids rather than objects, so the check holds whether the activity stores the row
		// object itself or a copy.
		assertEquals(((YouJiVo) all.getAdapter().getItem(2)).getYid(), StorageVO.YouJiVo.getYid());

		// Switching tabs must make layoutNear visible before its list is read.
		activity.findViewById(R.id.menuNear).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNear).getVisibility());
		ListView near = Screens.listWithRows(activity, R.id.listNear);
		// the nearest first
		assertEquals("1", ((YouJiVo) near.getAdapter().getItem(0)).getYid());
		shadowOf(near).performItemClick(0);
		assertEquals(YouJiDetailActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		assertEquals("1", StorageVO.YouJiVo.getYid());
	}

	@Test
	public void aSeasonOpensItsListOfNotes() throws Exception {
		TravelsActivity activity = Robolectric.buildActivity(TravelsActivity.class).setup().get();
		// The season panel must be shown before its buttons can be clicked.
		activity.findViewById(R.id.menuType).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layouType).getVisibility());
		activity.findViewById(R.id.btnSping).performClick();
		assertEquals(TravelListActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		// Spring is stored as season "1"; the list screen built next takes this static value, and
		// its title is checked against it.
		assertEquals("1", StorageVO.season);

		// Built directly, so it depends only on StorageVO.season and not on the intent recorded
		// above.
		TravelListActivity spring = Robolectric.buildActivity(TravelListActivity.class).setup().get();
		assertEquals("春季", ((TextView) spring.findViewById(R.id.title)).getText().toString());
		ListView list = Screens.listWithRows(spring, R.id.listAll);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals(YouJiDetailActivity.class.getName(), Screens.nextStarted(spring).getComponent().getClassName());
		assertEquals("1", StorageVO.YouJiVo.getYid());
	}
}
