/*
 * Checks the check-in list. Only typeid 1 posts appear, and they page two at a time. The one
 * posted with a picture shows it and opens it in a layer over the list.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MySigninActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Test
	public void listsTheUsersCheckinsPagesAndShowsAPicture() throws Exception {
		Personal.signUp();
		for (int lid = 1001; lid <= 1003; lid++) {
			Personal.post(1, lid, lid == 1002);
		}
		Personal.post(2, 1004, false); // a comment is no check-in
		// Two per page splits the three check-ins into a full page and, after one pull, a page of
		// one. The value is restored to 20 after the paging checks.
		MySigninActivity.eachpage = 2;
		final MySigninActivity a = Robolectric.buildActivity(MySigninActivity.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		Screens.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		Screens.pull(pull);
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("[内容1001, 内容1002, 内容1003]", MyCommentActivityTest.column(list, R.id.desc).toString());
		MySigninActivity.eachpage = 20;

		// the check-in with a picture shows it; a click opens it over the list
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The row named 灵隐寺 is expected to carry the picture, and every other row must hide
			// the picture layout.
			boolean withPicture = ((TextView) row.findViewById(R.id.name)).getText().toString().equals("灵隐寺");
			assertEquals(withPicture ? View.VISIBLE : View.GONE, row.findViewById(R.id.layoutUploadImage).getVisibility());
			if (withPicture) {
				row.findViewById(R.id.uploadImage).performClick();
			}
		}
		// After the tap the imageLinear layout is visible at once, while its single ViewScroll
		// child appears only after a wait.
		final android.widget.LinearLayout image = (android.widget.LinearLayout) a.findViewById(R.id.imageLinear);
		assertEquals(View.VISIBLE, image.getVisibility());
		Screens.waitFor(() -> image.getChildCount() == 1);
		assertTrue(image.getChildAt(0) instanceof ViewScroll);
	}
}
