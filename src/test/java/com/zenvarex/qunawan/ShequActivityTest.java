/*
 * Exercises the community feeds screen. A guest with no user is sent on to the login screen, and
 * the feeds screen closes. A logged-in user sees the followed feed filled, can switch to the
 * about-me list with its one post, and opens that post's detail. The clicked post is handed over
 * through StorageVO.weiboDetail.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.WeiboVO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShequActivityTest {
	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Test
	public void theFeedsNeedALogin() throws Exception {
		// A guest token is present but the user is null, so the only thing missing is the login.
		Screens.guest();
		((QNWApplication) RuntimeEnvironment.getApplication()).setUserVo(null);
		ShequActivity activity = Robolectric.buildActivity(ShequActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theFeedsShowAndOpenAPost() throws Exception {
		Screens.login();
		ShequActivity activity = Robolectric.buildActivity(ShequActivity.class).setup().get();
		// listWithRows idles until the followed feed has rows, since it loads from the server.
		ListView attention = Screens.listWithRows(activity, R.id.listMyAttention);
		assertTrue(attention.getAdapter().getCount() > 0);
		assertFalse(StubServer.PLAIN_CALLS.contains("blog/bloglist"));

		activity.findViewById(R.id.btnAboutMe).performClick();
		// The about-me button makes its list visible before that list is filled.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listAboutMe).getVisibility());
		ListView aboutMe = Screens.listWithRows(activity, R.id.listAboutMe);
		// The server holds exactly one post for this user's about-me list.
		assertEquals(1, aboutMe.getAdapter().getCount());
		shadowOf(aboutMe).performItemClick(0);
		assertEquals(PoiDongtaiDetailActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
		// The detail screen gets the post through the static StorageVO.weiboDetail, which matches
		// the clicked row's bid.
		assertEquals(((WeiboVO) aboutMe.getAdapter().getItem(0)).getBid(), StorageVO.weiboDetail.getBid());
	}
}
