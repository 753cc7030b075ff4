/*
 * Checks the personal centre. For a fresh user with known marks and posts, it shows the nickname
 * and each count, and each entry row opens its own screen. Without a user, it starts login and
 * finishes. Binding Sina checks the box, stores the binding for the uid, and finishes the centre
 * when a share screen sent the user. Binding Tencent goes through the authorize page and shows as
 * bound once the centre resumes.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvarex.qunawan.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProfileAndCountsAndOpensEachList() throws Exception {
		UserVO user = Personal.signUp();
		// Two wanted places, one visited, one comment and one pictured check-in give want 2, gone
		// 1, comment 1 and check-in 1. The check-in's picture is the single album entry, and no
		// coupon is favourited.
		Personal.call("poi/want", "lid", "1001");
		Personal.call("poi/want", "lid", "1002");
		Personal.call("poi/gone", "lid", "1003");
		Personal.post(2, 1001, false);
		Personal.post(1, 1002, true);
		StorageVO.authortype = "usercenter";
		final PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		// Only the want count is awaited; the remaining counts are expected to be filled by then.
		Screens.waitFor(() -> text(a, R.id.wantText).equals("想去(2)"));
		assertEquals(user.getNickname(), text(a, R.id.nickName));
		assertEquals("去过(1)", text(a, R.id.goneText));
		assertEquals("我的点评(1)", text(a, R.id.commentText));
		assertEquals("我的签到(1)", text(a, R.id.sigininText));
		assertEquals("我的相册(1)", text(a, R.id.albumText));
		assertEquals("我的优惠券(0)", text(a, R.id.couponText));

		// The two arrays pair by index, so a row added to one needs its screen at the same place
		// in the other.
		int[] rows = { R.id.layoutWant, R.id.layoutGone, R.id.layoutComment, R.id.layoutSiginin, R.id.layoutAlbum,
				R.id.layoutCoupon, R.id.layoutHistory, R.id.btnEditor };
		Class<?>[] screens = { GoneWantListActivity.class, GoneWantListActivity.class, MyCommentActivity.class,
				MySigninActivity.class, MyAlbumActivity.class, MyCouponActivity.class, MyHistoryActivity.class,
				PersonalUpdateActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// Want and gone both open GoneWantListActivity and are told apart by
			// StorageVO.wantype: 0 after the want row, 1 after the gone row.
			if (i < 2) {
				assertEquals(i, StorageVO.wantype);
			}
		}
	}

	@Test
	public void withoutLoginOpensLogin() {
		((QNWApplication) RuntimeEnvironment.getApplication()).setUserVo(null);
		PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sinaBindingShowsBoundAndReturnsToTheSharingScreen() throws Exception {
		UserVO user = Personal.signUp();
		StorageVO.authortype = "usercenter";
		PersonalCenterActivity a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		CheckBox sina = (CheckBox) a.findViewById(R.id.checkSina);
		assertFalse(sina.isChecked());
		sina.performClick();
		assertTrue(sina.isChecked());
		// The stored Sina binding is looked up by the user's uid in the default shared
		// preferences.
		assertNotNull(Tools.getSinaAuthor(PreferenceManager.getDefaultSharedPreferences(a), user.getUid()));
		assertFalse(a.isFinishing());

		// a share screen sends the user here to bind (authortype ""): bound, the centre goes back
		Personal.signUp();
		StorageVO.authortype = "";
		a = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		a.findViewById(R.id.checkSina).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void tencentBindingShowsBound() throws Exception {
		UserVO user = Personal.signUp();
		StorageVO.authortype = "usercenter";
		StorageVO.tencentAuthorVO = null;
		ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		PersonalCenterActivity a = controller.get();
		a.findViewById(R.id.checkTencent).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(TencentOauthActivity.class.getName(), it.getComponent().getClassName());
		// The click starts TencentOauthActivity and leaves the box unchecked, since no binding
		// exists yet.
		assertFalse(((CheckBox) a.findViewById(R.id.checkTencent)).isChecked());

		// the user accepts on Tencent's authorize page, which sends the browser on to the callback
		TencentOauthActivity oauth = Robolectric.buildActivity(TencentOauthActivity.class, it).setup().get();
		Intent authorize = Screens.nextStarted(oauth);
		Activity page = Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, authorize).setup().get();
		// The WebView of the authorize page is the first child of the content view. Its last
		// loaded URL is fetched directly.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		URL url = new URL(shadowOf(web).getLastLoadedUrl());
		String callback;
		try (InputStream in = url.openStream()) {
			// The fetched page names its next address as url= followed by text up to a double
			// quote. That address is resolved against the page URL, so a relative path becomes
			// absolute.
			Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			callback = new URL(url, m.group(1)).toString();
		}
		// The callback is passed to the client's onPageStarted as a browser would pass it. The
		// page's result code and intent are then delivered to the OAuth screen, after which
		// StorageVO.tencentAuthorVO must be set.
		shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		shadowOf(oauth).receiveResult(authorize, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		assertNotNull(StorageVO.tencentAuthorVO);

		// The box is only checked after a pause and resume, so the centre goes through both before
		// the check.
		controller.pause().resume();
		assertTrue(((CheckBox) a.findViewById(R.id.checkTencent)).isChecked());
		assertNotNull(Tools.getTencentAuthor(PreferenceManager.getDefaultSharedPreferences(a), user.getUid()));
	}
}
