/*
 * Loads travel note "1" in both note readers and checks the title, the mix of picture and text
 * rows, the text-only switch and the link to the note's places. Before each test a guest session
 * is set up and StorageVO.YouJiVo is replaced with a note holding only its id, and both readers
 * load their note from that id.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiDetailListVO;
import com.zenvarex.qunawan.vo.YouJiVo;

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
public class YouJiDetailActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void note() throws Exception {
		Screens.guest();
		StorageVO.YouJiVo = new YouJiVo();
		StorageVO.YouJiVo.setYid("1");
	}

	/**
	 * Counts rows whose isIstxt is false; e.g. rows of text, picture and text give 1.
	 */
	private static int pictures(ListAdapter rows) {
		int n = 0;
		for (int i = 0; i < rows.getCount(); i++) {
			n += ((YouJiDetailListVO) rows.getItem(i)).isIstxt() ? 0 : 1;
		}
		return n;
	}

	@Test
	public void aNoteReadsWithItsRowsAndListsItsPlaces() throws Exception {
		YouJiDetailActivity activity = Robolectric.buildActivity(YouJiDetailActivity.class).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.mListView);
		// The adapter is set only once the note has arrived, so reading it earlier would meet
		// null.
		Screens.waitFor(() -> rows.getAdapter() != null);
		assertEquals("西湖三日游", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(1, pictures(rows.getAdapter()));
		assertTrue(rows.getAdapter().getCount() >= 3);

		// The text-only switch takes effect asynchronously, so the test waits until no picture
		// rows remain instead of asserting at once.
		activity.findViewById(R.id.btnTxtOnly).performClick();
		Screens.waitFor(() -> pictures(rows.getAdapter()) == 0);

		activity.findViewById(R.id.btnSigin).performClick();
		assertEquals(YouJiPoiActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		YouJiPoiActivity places = Robolectric.buildActivity(YouJiPoiActivity.class).setup().get();
		ListView list = Screens.listWithRows(places, R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		// The second of the two places is clicked, and its code must be left in StorageVO.poicode.
		shadowOf(list).performItemClick(1);
		assertEquals(PoiDetailActivity.class.getName(), Screens.nextStarted(places).getComponent().getClassName());
		assertEquals("leifengta", StorageVO.poicode);
	}

	@Test
	public void theSearchReaderReadsTheSameNote() throws Exception {
		// SearchPoiDetailActivity reads the same StorageVO.YouJiVo set in note(), so it must show
		// the same title and the same link to the places.
		SearchPoiDetailActivity activity = Robolectric.buildActivity(SearchPoiDetailActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.title);
		Screens.waitFor(() -> title.getText().length() > 0);
		assertEquals("西湖三日游", title.getText().toString());
		activity.findViewById(R.id.btnSigin).performClick();
		assertEquals(YouJiPoiActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
	}
}
