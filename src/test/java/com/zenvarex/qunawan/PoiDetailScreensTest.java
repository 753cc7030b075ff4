/*
 * Tests the screens the place detail opens (comment, check-in, comment list, post detail, plays,
 * coupons, check-in list and album) under Robolectric against the stub server. Each screen reads
 * its input from StorageVO statics, so every test first fills StorageVO.poiDetailVO or
 * StorageVO.weiboDetail from direct HttpImpl calls and only then builds the activity. Comments and
 * check-ins are not posted by the screen itself: they leave as broadcasts with the SEND action,
 * which sent collects from the application's broadcast record. Before each test, reset clears the
 * draft, sets the comment star back to "0" and logs in.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.PoiDetailActivityTest.API;
import static com.zenvarex.qunawan.PoiDetailActivityTest.click;
import static com.zenvarex.qunawan.PoiDetailActivityTest.detail;
import static com.zenvarex.qunawan.Screens.login;
import static com.zenvarex.qunawan.PoiDetailActivityTest.next;
import static com.zenvarex.qunawan.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.control.LinearLayoutForListView;
import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.FormFile;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.BlogCommentVO;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.zenvarex.qunawan.vo.WeiboVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The screens the place detail opens, each against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailScreensTest {
	/**
	 * The broadcast action the comment and check-in screens use to hand a post to the send
	 * service.
	 */
	private static final String SEND = "com.raodqu.qulvyou.send";

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void reset() throws Exception {
		StorageVO.draftVo = null;
		// A static on the comment screen that would otherwise carry a star rating over from an
		// earlier test.
		PoiCommentActivity.star = "0";
		login();
	}

	/**
	 * Keeps only the broadcasts with the send action, in the order they were sent; an empty list
	 * means nothing was sent.
	 */
	private static List<Intent> sent() {
		List<Intent> l = new ArrayList<Intent>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (SEND.equals(i.getAction())) {
				l.add(i);
			}
		}
		return l;
	}

	private static ListView list(android.app.Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
	}

	@Test
	public void aRatedCommentIsSentToTheSendService() throws Exception {
		StorageVO.poiDetailVO = detail("xihu");
		PoiCommentActivity a = Robolectric.buildActivity(PoiCommentActivity.class).setup().get();
		assertEquals("西湖", ((TextView) a.findViewById(R.id.address)).getText().toString());
		((EditText) a.findViewById(R.id.myContent)).setText("湖光山色");
		// Sending with text but no star is refused with a toast, and nothing is broadcast.
		click(a, R.id.btnSend);
		assertEquals(a.getString(R.string.poi_dianping_satr_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(sent().isEmpty());
		// Tapping the third star makes the star extra read "6", as the next assertions show; the
		// comment type is "2".
		click(a, R.id.start3);
		click(a, R.id.btnSend);
		Intent i = sent().get(0);
		assertEquals("2", i.getStringExtra(DraftVo.KEY_TYPE));
		assertEquals("湖光山色", i.getStringExtra(DraftVo.KEY_CONTENT));
		assertEquals("6", i.getStringExtra(DraftVo.KEY_STAR));
		assertTrue(a.isFinishing());
	}

	@Test
	public void anEditedCommentIsKeptAsADraftOnBack() throws Exception {
		UserVO u = login();
		StorageVO.poiDetailVO = detail("xihu");
		PoiCommentActivity a = Robolectric.buildActivity(PoiCommentActivity.class).setup().get();
		((EditText) a.findViewById(R.id.myContent)).setText("下次再写");
		// Back with edited text opens the save-to-draft panel instead of leaving the screen.
		click(a, R.id.btnBack);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutSaveToDraft).getVisibility());
		click(a, R.id.btnSave);
		// The draft is stored in the default shared preferences under the user's uid;
		// drafts.get(0) is the one just saved, and nothing was broadcast.
		ArrayList<DraftVo> drafts = Tools.readDraft(PreferenceManager.getDefaultSharedPreferences(a), u.getUid());
		assertEquals("下次再写", drafts.get(0).getContent());
		assertEquals("xihu", drafts.get(0).getCode());
		assertTrue(sent().isEmpty());
	}

	@Test
	public void aCheckInIsSentToTheSendService() throws Exception {
		StorageVO.poiDetailVO = detail("xihu");
		PoiSigninActivity a = Robolectric.buildActivity(PoiSigninActivity.class).setup().get();
		assertEquals("西湖", ((TextView) a.findViewById(R.id.poiName)).getText().toString());
		((EditText) a.findViewById(R.id.myContent)).setText("到此一游");
		click(a, R.id.btnSend);
		Intent i = sent().get(0);
		// A check-in goes out with type "1", where a comment goes out with "2".
		assertEquals("1", i.getStringExtra(DraftVo.KEY_TYPE));
		assertEquals("到此一游", i.getStringExtra(DraftVo.KEY_CONTENT));
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancellingTheDraftPanelLeavesTheSinaBoxAlone() throws Exception {
		StorageVO.poiDetailVO = detail("xihu");
		PoiSigninActivity a = Robolectric.buildActivity(PoiSigninActivity.class).setup().get();
		((CheckBox) a.findViewById(R.id.synSina)).setChecked(true);
		// Cancel only hides the draft panel: the sync box keeps its checked state and no activity
		// is started.
		click(a, R.id.btnCancel);
		assertEquals(View.GONE, a.findViewById(R.id.layoutSaveToDraft).getVisibility());
		assertTrue(((CheckBox) a.findViewById(R.id.synSina)).isChecked());
		assertNull(next(a));
	}

	@Test
	public void theCommentListShowsThePlacesComments() throws Exception {
		StorageVO.fromDownload = false;
		StorageVO.poiDetailVO = detail("lingyinsi");
		final PoiCommentListActivity a = Robolectric.buildActivity(PoiCommentListActivity.class).setup().get();
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() > 0);
		assertEquals(View.GONE, a.findViewById(R.id.emptyText).getVisibility());
		boolean found = false;
		for (int i = 0; i < list(a).getAdapter().getCount(); i++) {
			found |= "香火很旺".equals(((PoiVO) list(a).getAdapter().getItem(i)).getContent());
		}
		assertTrue(found);
	}

	@Test
	public void aPostShowsItsCommentsTakesANewOneAndOpensItsPicture() throws Exception {
		StorageVO.poiDetailVO = detail("xihu");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("id", "1001");
		p.put("startpos", "0");
		p.put("eachpage", "10");
		Handler h = new Handler(Looper.getMainLooper());
		// The loop keeps overwriting, so the last post in the list that has comments is the one
		// opened.
		for (WeiboVO w : new HttpImpl().getWeiboList(h, API + "area/poibloglist", p)) {
			if (w.getComments() > 0) {
				StorageVO.weiboDetail = w;
			}
		}
		final PoiDongtaiDetailActivity a = Robolectric.buildActivity(PoiDongtaiDetailActivity.class).setup().get();
		final LinearLayoutForListView comments = (LinearLayoutForListView) a.findViewById(R.id.detailListView);
		waitFor(() -> comments.getChildCount() > 0);
		int before = comments.getChildCount();
		((EditText) a.findViewById(R.id.txtPostComment)).setText("我也去过");
		click(a, R.id.btnPostSend);
		final HashMap<String, String> q = new HashMap<String, String>();
		q.put("id", String.valueOf(StorageVO.weiboDetail.getBid()));
		q.put("startpos", "0");
		q.put("eachpage", "50");
		// Polls the server's comment list of up to 50 entries until the new comment is there, then
		// waits for the screen to show exactly one more row.
		waitFor(() -> {
			try {
				for (BlogCommentVO c : new HttpImpl().getWeiboCommentList(h, API + "blog/commentlist", q)) {
					if ("我也去过".equals(c.getComment())) {
						return true;
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return false;
		});
		waitFor(() -> comments.getChildCount() == before + 1);
		assertFalse(StubServer.PLAIN_CALLS.contains("blog/comment"));
		// A stale album position is planted; the viewer must still open at the tapped first
		// picture, showing "1/" plus the album size.
		StorageVO.myAlbumPosition = 5;
		Gallery gallery = (Gallery) a.findViewById(R.id.tweet_upload_pic1);
		gallery.performItemClick(null, 0, 0);
		assertEquals(ShowImageActivity.class.getName(), next(a).getComponent().getClassName());
		ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class).setup().get();
		assertEquals("1/" + StorageVO.mAlbumList.size(), ((TextView) show.findViewById(R.id.indexNum)).getText().toString());
	}

	@Test
	public void playsListThePostsOfTheFirstWayToVisit() throws Exception {
		StorageVO.poiDetailVO = detail("xihu");
		final PoiPlayActivity a = Robolectric.buildActivity(PoiPlayActivity.class).setup().get();
		assertEquals("泛舟", ((TextView) a.findViewById(R.id.playtitle)).getText().toString());
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() > 0);
	}

	@Test
	public void couponsListThePlacesCouponsAndOpenOne() throws Exception {
		StorageVO.poiDetailVO = detail("lingyinsi");
		final PoiCouponActivity a = Robolectric.buildActivity(PoiCouponActivity.class).setup().get();
		assertEquals("灵隐寺", ((TextView) a.findViewById(R.id.couponTitle)).getText().toString());
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() > 0);
		list(a).performItemClick(null, 0, 0);
		assertEquals(CouponDetailActivity.class.getName(), next(a).getComponent().getClassName());
		assertSame(list(a).getAdapter().getItem(0), StorageVO.coupon);
	}

	@Test
	public void theCheckInListsNextPageIsThePlacesToo() throws Exception {
		StorageVO.poiDetailVO = detail("xihu");
		final PoiSigninListActivity a = Robolectric.buildActivity(PoiSigninListActivity.class).setup().get();
		waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() > 0);
		final int first = list(a).getAdapter().getCount();
		// Setting startpos back to 0 makes the pulled page repeat the first page. The count must
		// double and row first must match row 0, which shows the next page is still this place's
		// check-ins.
		PoiSigninListActivity.startpos = 0; // the next page starts again at the first check-in
		Screens.pull(a.findViewById(R.id.listview));
		waitFor(() -> list(a).getAdapter().getCount() == 2 * first);
		assertEquals(((PoiVO) list(a).getAdapter().getItem(0)).getContent(),
				((PoiVO) list(a).getAdapter().getItem(first)).getContent());
	}

	@Test
	public void aPostsEmoteShowsAsAPicture() throws Exception {
		// Posts a blog whose content holds a bracketed emote code and a topic, then opens the
		// first post of that place.
		HttpClient.postData(API + "blog/sendblog", Personal.params("typeid", "0", "lid", "1005", "content", "好玩[哈哈]#西湖#"),
				new FormFile[0]);
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("id", "1005");
		p.put("startpos", "0");
		p.put("eachpage", "10");
		StorageVO.weiboDetail = new HttpImpl().getWeiboList(new Handler(Looper.getMainLooper()), API + "area/poibloglist", p).get(0);
		PoiDongtaiDetailActivity a = Robolectric.buildActivity(PoiDongtaiDetailActivity.class).setup().get();
		Spanned content = (Spanned) ((TextView) a.findViewById(R.id.lblContent)).getText();
		// Exactly one ImageSpan stands for the emote, and the drawable's id number must not leak
		// into the text.
		assertEquals(1, content.getSpans(0, content.length(), ImageSpan.class).length);
		assertFalse(content.toString().contains(String.valueOf(R.drawable.haha_thumb)));
	}

	@Test
	public void aSwipeInTheAlbumOfAPlaceWithoutPicturesKeepsItOpen() throws Exception {
		StorageVO.poiDetailVO = detail("leifengta");
		PoiAlbumActivity a = Robolectric.buildActivity(PoiAlbumActivity.class).setup().get();
		long t = SystemClock.uptimeMillis();
		// Each row holds an action and an x position. The finger moves left from 300 to 50 at y
		// 400, with events 20 ms apart.
		int[][] steps = { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_UP, 50 } };
		for (int i = 0; i < steps.length; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + 20 * i, steps[i][0], steps[i][1], 400, 0);
			a.dispatchTouchEvent(e);
			e.recycle();
		}
		assertFalse(a.isFinishing());
	}
}
