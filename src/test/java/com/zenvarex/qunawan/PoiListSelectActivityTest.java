/*
 * Exercises the place-picking screen under Robolectric against the stub server. Setup gives the
 * app a guest token and a position, opens the screen, and waits until its list has rows, so each
 * test starts from a filled list. The search helper types a keyword, presses search, and waits
 * until the list has a new adapter or the empty text shows. The tests check that a picked row
 * closes the screen with RESULT_OK and an AddressVO under "addr", and that a blank keyword only
 * raises a toast.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.AddressVO;

import org.robolectric.shadows.ShadowToast;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PoiListSelectActivityTest {
	private PoiListSelectActivity a;
	private ListView l;

	@BeforeClass
	public static void server() {
		// Started once for the whole class, because the screen's requests must reach the server
		// before any list can fill.
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		// The token has to be in place before the activity is built, since the list loads during
		// setup().
		guest();
		at(LAT, LNG);
		a = Robolectric.buildActivity(PoiListSelectActivity.class).setup().get();
		l = list(a, R.id.listview);
		// rows() returns -1 while there is no adapter, so this waits for at least one real row and
		// not just an adapter. Meanwhile waitFor keeps idling the main looper.
		waitFor(() -> rows(l) > 0);
	}

	private void search(String keyword) throws Exception {
		// The old adapter is kept so the wait can spot a new result set by identity. A row count
		// could be equal before and after the search.
		ListAdapter before = l.getAdapter();
		((TextView) a.findViewById(R.id.findContent)).setText(keyword);
		a.findViewById(R.id.btnSearch).performClick();
		// Either condition ends the wait. A search with no match shows emptyText instead of a new
		// adapter, and without that check it would run into the 20 s timeout.
		waitFor(() -> l.getAdapter() != before || a.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
	}

	@Test
	public void pickedPlaceIsReturnedAsAddr() throws Exception {
		search("雷峰");
		// The stub data has exactly one place matching 雷峰, so row 0 below is that place.
		assertEquals(1, rows(l));
		l.performItemClick(null, 0, 0);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		AddressVO addr = (AddressVO) shadowOf(a).getResultIntent().getSerializableExtra("addr");
		assertEquals("雷峰塔", addr.getName());
		assertEquals(30.231, addr.getLat(), 1e-6);
		assertEquals(120.149, addr.getLng(), 1e-6);
		assertFalse(StubServer.PLAIN_CALLS.contains("location/searchpoi"));
	}

	@Test
	public void blankKeywordAsksForOne() {
		((TextView) a.findViewById(R.id.findContent)).setText("");
		a.findViewById(R.id.btnSearch).performClick();
		// Checked straight after the click with no idling, so the toast must come from the click
		// handler itself.
		assertEquals(a.getString(R.string.text_search_key_word), ShadowToast.getTextOfLatestToast());
	}
}
