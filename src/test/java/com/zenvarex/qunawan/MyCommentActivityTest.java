/*
 * Checks that the user's comment list shows only typeid 2 posts and pages through them. The
 * description and place columns are compared as sorted sets, so row order does not matter.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;

import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** The text of view id in every row of the list. */
	static Set<String> column(ListView list, int id) {
		// A TreeSet sorts the texts and collapses equal ones. Its toString yields the bracketed,
		// comma-separated form the tests compare against.
		Set<String> s = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return s;
	}

	@Test
	public void listsTheUsersCommentsAndPages() throws Exception {
		Personal.signUp();
		for (int lid = 1001; lid <= 1003; lid++) {
			Personal.post(2, lid, false);
		}
		Personal.post(1, 1004, false); // a check-in is no comment
		// Two per page splits the three comments into a page of two and, after one pull, a page of
		// one. The value is set back to 20 at the end.
		MyCommentActivity.eachpage = 2;
		MyCommentActivity a = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		Screens.pull(pull);
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("[内容1001, 内容1002, 内容1003]", column(list, R.id.desc).toString());
		assertEquals("[灵隐寺, 西湖, 雷峰塔]", column(list, R.id.name).toString());
		MyCommentActivity.eachpage = 20;
	}
}
