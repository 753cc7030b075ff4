/*
 * Checks the personal album grid against posts made through Personal. The grid pages through the
 * user's pictured posts and loads each small picture. A short last page ends with a toast, and a
 * tap hands the whole album to the picture viewer. A second case starts with an empty album that
 * fills after a pull.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvarex.qunawan.pull.lib.PullToRefreshGridView;
import com.zenvarex.qunawan.vo.StorageVO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyAlbumActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Test
	public void listsTheUsersPhotosPagesAndOpensOne() throws Exception {
		Personal.signUp();
		// Three pictured posts, lids 1001 to 1003, lid 1002 with typeid 2 and the others 0. With
		// the picture-less check-in below, the album must hold exactly these three.
		for (int lid = 1001; lid <= 1003; lid++) {
			Personal.post(lid == 1002 ? 2 : 0, lid, true);
		}
		Personal.post(1, 1004, false); // no picture, not in the album
		// Two per page splits the three pictures into a full page of two and a short page of one.
		MyAlbumActivity.eachpage = 2;
		MyAlbumActivity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.gridView);
		final GridView grid = pull.getRefreshableView();
		Screens.waitFor(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		// the small size of an uploaded picture shows
		ImageView picture = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView);
		// The drawable starts as the loading resource. Once it comes from any other source, the
		// downloaded picture is in place.
		Screens.waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.loading);

		// The first pull fetches page two, one picture, bringing the count to 3.
		Screens.pull(pull);
		Screens.waitFor(() -> grid.getAdapter().getCount() == 3);
		Screens.pull(pull); // a short page was the last
		Screens.waitFor(() -> ShadowToast.showedToast("已经到最后一条数据"));
		assertEquals(3, grid.getAdapter().getCount());
		MyAlbumActivity.eachpage = 20;

		// Tapping position 2 must record that index and leave all three pictures, by distinct URL,
		// in StorageVO.mAlbumList.
		grid.performItemClick(null, 2, 2);
		assertEquals(ShowImageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, StorageVO.myAlbumPosition);
		java.util.Set<String> urls = new java.util.HashSet<String>();
		for (com.zenvarex.qunawan.vo.PicVO pic : StorageVO.mAlbumList) {
			urls.add(pic.getUrl());
		}
		assertEquals(3, urls.size());
		assertFalse(StubServer.PLAIN_CALLS.contains("account/myphotolist"));
	}

	@Test
	public void aPhotoPostedAfterAnEmptyAlbumShowsOnPull() throws Exception {
		Personal.signUp();
		MyAlbumActivity a = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
		PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.gridView);
		final GridView grid = pull.getRefreshableView();
		// A user with no posts gets the grid hidden and the empty text shown. The later pull must
		// bring the grid back with the one new picture.
		Screens.waitFor(() -> grid.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.emptyText).getVisibility());
		Personal.post(0, 1001, true);
		Screens.pull(pull);
		Screens.waitFor(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
	}
}
