/*
 * Checks the search screen: keyword search for places, the album tab, the empty result, a blank
 * keyword and a failed request. Setup runs guest() and sets a fixed location with at(LAT, LNG)
 * before the screen is built. search() types a keyword and presses the button; results come
 * asynchronously, so the tests wait on rows, visibility or toasts.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainSearchActivityTest {
	private MainSearchActivity a;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		guest();
		at(LAT, LNG);
		a = Robolectric.buildActivity(MainSearchActivity.class).setup().get();
	}

	private void search(String keyword) {
		((TextView) a.findViewById(R.id.findContent)).setText(keyword);
		// Pressing the button starts the place search for the typed text.
		a.findViewById(R.id.btnSearch).performClick();
	}

	@Test
	public void keywordListsMatchingPlacesAndTapOpensDetail() throws Exception {
		search("灵隐");
		ListView l = list(a, R.id.listview);
		waitFor(() -> rows(l) > 0);
		assertEquals(1, rows(l));
		assertEquals("灵隐寺", ((PoiVO) l.getAdapter().getItem(0)).getName());
		// The tap stores the place's code in StorageVO.poicode for PoiDetailActivity.
		l.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PoiDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("lingyinsi", StorageVO.poicode);
	}

	@Test
	public void albumResultsShowInRecycledRows() throws Exception {
		((TextView) a.findViewById(R.id.findContent)).setText("杭州");
		// menuSecond runs the album search on the text already typed, without the search button.
		a.findViewById(R.id.menuSecond).performClick();
		ListView l = list(a, R.id.listview);
		waitFor(() -> rows(l) == 2);
		View row = l.getAdapter().getView(0, null, l);
		// Passing row 1 the view built for row 0 returns that same view, so the adapter reuses
		// recycled rows.
		assertEquals(row, l.getAdapter().getView(1, row, l));
		assertEquals("杭州美食游", ((TextView) row.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void noMatchShowsEmptyText() throws Exception {
		search("没有这个地方");
		waitFor(() -> a.findViewById(R.id.emptyText).getVisibility() == View.VISIBLE);
		// With no match, the empty text is shown and the list is hidden.
		assertEquals(View.GONE, list(a, R.id.listview).getVisibility());
	}

	@Test
	public void blankKeywordAsksForOne() {
		// A keyword of only spaces counts as blank and is refused with a toast.
		search("  ");
		assertEquals(a.getString(R.string.text_search_key_word), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedRequestShowsNetworkError() throws Exception {
		// With the token set to null, the search request fails and the screen shows network_error.
		new QNWApplication().setToken(null);
		search("西湖");
		waitFor(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
	}
}
