/*
 * Drives the album detail and tour-line detail screens under Robolectric against the server that
 * StubServer starts once per class, with a guest session set up before each test. Both screens
 * take their id from a static StorageVO field, so each test sets that field before building the
 * activity and then waits for the loaded text before asserting.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;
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
public class SpecialDetailActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void guest() throws Exception {
		Screens.guest();
	}

	@Test
	public void anAlbumShowsAndOpensItsPlaces() throws Exception {
		// The activity reads this static id during setup, so it must be set before buildActivity;
		// being static, it also stays set for any later test in the same run.
		StorageVO.specialId = "hz-best";
		SpecialDetailActivity activity = Robolectric.buildActivity(SpecialDetailActivity.class).setup().get();
		TextView title = (TextView) activity.findViewById(R.id.specialTitle);
		// The title is filled in after a background load, so waiting here keeps the assertion from
		// seeing empty text.
		Screens.waitFor(() -> title.getText().length() > 0);
		assertEquals("杭州精华游", title.getText().toString());
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.specialContent);
		assertEquals("西湖、灵隐、雷峰塔一网打尽", ((TextView) content.getChildAt(0)).getText().toString());

		activity.findViewById(R.id.btnPoiList).performClick();
		assertEquals(SpecialPoiActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		// The place list is built directly rather than from the recorded intent, so it gets no
		// intent extras and works from StorageVO alone.
		SpecialPoiActivity places = Robolectric.buildActivity(SpecialPoiActivity.class).setup().get();
		ListView list = Screens.listWithRows(places, R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		// Clicking the second of the three rows must store that row's code in StorageVO.poicode
		// before PoiDetailActivity starts.
		shadowOf(list).performItemClick(1);
		assertEquals(PoiDetailActivity.class.getName(), Screens.nextStarted(places).getComponent().getClassName());
		assertEquals("lingyinsi", StorageVO.poicode);
	}

	@Test
	public void aTourActivityShowsItsDetail() throws Exception {
		StorageVO.lineId = "1";
		LineDetailActivity activity = Robolectric.buildActivity(LineDetailActivity.class).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.LineName);
		Screens.waitFor(() -> name.getText().length() > 0);
		assertEquals("杭州一日游", name.getText().toString());
		assertEquals("10001", ((TextView) activity.findViewById(R.id.joinQQ)).getText().toString());
	}
}
