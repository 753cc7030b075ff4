/*
 * Tests the place detail screen under Robolectric against the stub server: the fields it shows,
 * the tabs that load lists, and the activities, broadcasts, downloads and share requests its
 * buttons start. Each test runs reset first, which puts the guest token back on the application,
 * logs the user out and clears the StorageVO statics the detail reads, so a test's own login comes
 * after reset. The test helper open sets StorageVO.poicode, builds the activity and waits until
 * the impressions area is visible, which marks the detail as loaded. The static helpers detail,
 * next and click are also used by PoiDetailScreensTest.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.login;
import static com.zenvarex.qunawan.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshGridView;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.vo.LyqDetailVO;
import com.zenvarex.qunawan.vo.POIDownloadVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The place detail against the server stand-in: what it shows and the jobs it starts. */
@RunWith(RobolectricTestRunner.class)
public class PoiDetailActivityTest {
	/**
	 * Base URL for the direct HttpImpl calls the tests make to read server state for themselves.
	 */
	static final String API = "https://mobileapp.travelguide.example/api/mobile/";
	/**
	 * Cached in a static field so the not-logged-in token is fetched from the server only once per
	 * JVM.
	 */
	private static String guestToken;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void reset() throws Exception {
		if (guestToken == null) {
			guestToken = new HttpImpl().getUnLonginToken(new Handler(Looper.getMainLooper()), API + "base/notlogin", null);
		}
		((QNWApplication) RuntimeEnvironment.getApplication()).setToken(guestToken);
		((QNWApplication) RuntimeEnvironment.getApplication()).setUserVo(null);
		// These StorageVO fields are static, so values left by an earlier test would otherwise
		// leak into the next one.
		StorageVO.fromDownload = false;
		StorageVO.historyPoiDetailVO = null;
		StorageVO.lyqDetailVO = null;
		StorageVO.draftVo = null;
		// Fixed screen size values, set before any screen is built.
		StorageVO.screenWidth = 480;
		StorageVO.screenHight = 800;
	}

	/**
	 * Fetches a place's detail straight from the server with the current token, bypassing the UI.
	 * When nobody is logged in, the literal string "null" is sent as the uid.
	 */
	static PoiDetailVO detail(String code) throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", ((QNWApplication) RuntimeEnvironment.getApplication()).getToken());
		p.put("code", code);
		UserVO user = ((QNWApplication) RuntimeEnvironment.getApplication()).getUserVo();
		p.put("uid", user == null ? "null" : user.getUid());
		return new HttpImpl().getPoiDetail(new Handler(Looper.getMainLooper()), API + "qunawan/poi/detail", p);
	}

	/**
	 * Pops the next Intent the activity started, or null if none is left, so each call consumes
	 * one start.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Clicks a view and then runs everything posted to the main looper, so the activity the click
	 * starts is already recorded.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Kept so a test can drive the detail's lifecycle after open.
	 */
	private ActivityController<PoiDetailActivity> controller;

	private PoiDetailActivity open(String code) throws Exception {
		StorageVO.poicode = code;
		controller = Robolectric.buildActivity(PoiDetailActivity.class).setup();
		final PoiDetailActivity a = controller.get();
		// The impressions area turning visible is taken as the sign that the detail has arrived
		// from the server.
		waitFor(() -> a.findViewById(R.id.impressScrollView).getVisibility() == View.VISIBLE);
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePlace() throws Exception {
		PoiDetailActivity a = open("xihu");
		assertEquals("西湖", text(a, R.id.poiTitle));
		assertEquals("免费", text(a, R.id.ticket));
		assertEquals("全天开放", text(a, R.id.openTime));
		assertEquals(View.GONE, a.findViewById(R.id.layoutQQ).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.menuFive).getVisibility());
		assertEquals("西湖", StorageVO.poiDetailVO.getName());
	}

	@Test
	public void ticketTabShowsForABookablePlaceAndARowOpensTheBooking() throws Exception {
		PoiDetailActivity a = open("lingyinsi");
		assertEquals(View.VISIBLE, a.findViewById(R.id.menuFive).getVisibility());
		click(a, R.id.menuFive);
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.bookListview)).getRefreshableView();
		// The ticket list for this place has two rows; position 1 is the second row, and its
		// policy must end up in StorageVO.bookVO.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		assertEquals(BookTicketActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals("学生票", StorageVO.bookVO.getPolicyName());
	}

	@Test
	public void wantAndGoneReachTheServer() throws Exception {
		login();
		PoiDetailActivity a = open("leifengta");
		click(a, R.id.btnWant);
		// Polls the server's own detail until the want flag is 1, proving the tap reached the
		// server and did not just change the view.
		waitFor(() -> detailSafe("leifengta").getIswant() == 1);
		click(a, R.id.btnGone);
		waitFor(() -> detailSafe("leifengta").getIsgone() == 1);
	}

	/**
	 * Wraps detail so it can be used inside a waitFor lambda, which cannot throw checked
	 * exceptions.
	 */
	private static PoiDetailVO detailSafe(String code) {
		try {
			return detail(code);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void actionsAskAGuestToLogIn() throws Exception {
		// No login here, so reset left the app as a guest and both actions go to the login screen
		// instead.
		PoiDetailActivity a = open("xihu");
		click(a, R.id.btnWant);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.btnSignin);
		assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void commentCheckInAndCommentListOpenFromTheDetail() throws Exception {
		login();
		PoiDetailActivity a = open("xihu");
		click(a, R.id.btnDianping);
		assertEquals(PoiCommentActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.btnSignin);
		assertEquals(PoiSigninActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.layoutDianping);
		assertEquals(PoiCommentListActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void albumTabShowsThePicturesAndOpensTheAlbum() throws Exception {
		PoiDetailActivity a = open("xihu");
		click(a, R.id.menuSecond);
		final GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gridView)).getRefreshableView();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		assertEquals(PoiAlbumActivity.class.getName(), next(a).getComponent().getClassName());
		PoiAlbumActivity album = Robolectric.buildActivity(PoiAlbumActivity.class).setup().get();
		assertEquals("2/2", text(album, R.id.indexNum));
		assertEquals("三潭印月", text(album, R.id.picDesc));
	}

	@Test
	public void postsTabListsThePlacesPostsAndOpensOne() throws Exception {
		PoiDetailActivity a = open("xihu");
		click(a, R.id.menuFourth);
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.dongtaiListView)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		assertEquals(PoiDongtaiDetailActivity.class.getName(), next(a).getComponent().getClassName());
		assertNotNull(StorageVO.weiboDetail);
	}

	@Test
	public void impressionsOpenInTheCircleScreenAndTheCircleComesBack() throws Exception {
		LyqDetailVO circle = new LyqDetailVO();
		// A circle object is planted before opening, so the test can check afterwards that the
		// detail does not replace it.
		StorageVO.lyqDetailVO = circle;
		PoiDetailActivity a = open("xihu");
		click(a, R.id.layoutImpress);
		assertEquals(LYQImpressActivity.class.getName(), next(a).getComponent().getClassName());
		LYQImpressActivity impress = Robolectric.buildActivity(LYQImpressActivity.class).setup().get();
		assertEquals("浪漫", text(impress, R.id.picName));
		assertEquals("适合情侣", text(impress, R.id.picDesc));
		// Takes the detail through background and back; assertSame then proves the same circle
		// instance survived the round trip.
		controller.pause().stop().restart().start().resume();
		assertSame(circle, StorageVO.lyqDetailVO);
	}

	@Test
	public void playsAndCouponsOpenFromTheDetail() throws Exception {
		PoiDetailActivity a = open("xihu");
		click(a, R.id.layoutPlay);
		assertEquals(PoiPlayActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.layoutCoupon);
		assertEquals(PoiCouponActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.layoutDesc);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDetailText).getVisibility());
		assertEquals("西湖三面环山，苏堤白堤横贯湖面。", text(a, R.id.detailText));
	}

	@Test
	public void aPlaceWithoutPlaysSaysSo() throws Exception {
		PoiDetailActivity a = open("leifengta");
		click(a, R.id.layoutPlay);
		// With no plays for this place, nothing is started and only the toast is shown.
		assertNull(next(a));
		assertEquals(a.getString(R.string.poi_detail_no_play), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLabelShowsTheTagsOfAPlaceWithoutImpressions() throws Exception {
		PoiDetailActivity a = open("leifengta");
		// The place has no impressions, so tapping the label shows the first tag's name in the
		// detail text instead.
		assertEquals(0, StorageVO.poiDetailVO.getImpressList().size());
		click(a, R.id.label);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutDetailText).getVisibility());
		assertEquals(StorageVO.poiDetailVO.getPtagList().get(0).getName(), text(a, R.id.detailText));
	}

	@Test
	public void downloadIsSavedAndOpensOffline() throws Exception {
		UserVO u = login();
		PoiDetailActivity a = open("xihu");
		click(a, R.id.btnMore);
		click(a, R.id.btnDownload);
		final HttpImpl http = new HttpImpl();
		final Handler h = new Handler(Looper.getMainLooper());
		// The download is saved on the server asynchronously, so the download list is polled until
		// the xihu entry appears.
		waitFor(() -> saved(http, h, u.getUid()) != null);
		// Offline mode: fromDownload is set, the saved record is handed over and poicode is
		// emptied, so the new screen must draw from the record alone.
		StorageVO.fromDownload = true;
		StorageVO.poiDownloadVo = saved(http, h, u.getUid());
		StorageVO.poicode = "";
		PoiDetailActivity offline = Robolectric.buildActivity(PoiDetailActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("西湖", text(offline, R.id.poiTitle));
		click(offline, R.id.menuThird);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.youjiLayout).getVisibility());
	}

	/**
	 * Returns the first download entry whose place code is xihu, or null. Exceptions become null
	 * so waitFor keeps polling and does not fail.
	 */
	private static POIDownloadVO saved(HttpImpl http, Handler h, String uid) {
		try {
			ArrayList<POIDownloadVO> list = http.getDownloadPoiList(h, uid);
			for (int i = 0; list != null && i < list.size(); i++) {
				if ("xihu".equals(list.get(i).getPoiDetailVO().getCode())) {
					return list.get(i);
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void weixinShareBuildsItsRequest() throws Exception {
		login();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the loader keeps pictures on the card
		PoiDetailActivity a = open("xihu");
		// The loader stores the first impression picture under the icon path with a name taken
		// from its URL. The share attaches that file, so the test waits until it exists.
		final java.io.File picture = new java.io.File(Constants.KEY_ICON_PATH, FileUtil.getFileName(StorageVO.poiDetailVO.getImpressList().get(0).getUrl()));
		waitFor(() -> picture.exists());
		click(a, R.id.btnShare);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutShareType).getVisibility());
		click(a, R.id.shareWeixin);
		// The private api field is read by reflection; its sent list records each request handed
		// to it.
		Field f = PoiDetailActivity.class.getDeclaredField("api");
		f.setAccessible(true);
		WXAPIFactory.Api api = (WXAPIFactory.Api) f.get(a);
		SendMessageToWX.Req req = (SendMessageToWX.Req) api.sent.get(0);
		assertEquals("景点分享", req.message.title);
		// The attached file data must be the whole saved picture, byte for byte in length.
		assertEquals(picture.length(), ((WXAppExtendObject) req.message.mediaObject).fileData.length);
		assertTrue(req.message.description.contains("这个地儿名字叫:西湖"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.transaction.startsWith("appdata"));
		// An empty anonymous subclass is enough to carry the cancel error code into onResp.
		BaseResp cancel = new BaseResp() {
		};
		cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		a.onResp(cancel);
		assertEquals(a.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
	}
}
