/*
 * Drives the login screen against the stub server: password sign-in, refused input, and the Sina
 * and Tencent sign-ins. Each test starts with tencentAuthorVO cleared and a fresh LoginActivity,
 * and signedInUser checks that MainActivity was started and that the application holds a token,
 * then returns its user. The Tencent path crosses three screens: the login screen starts
 * TencentOauthActivity, which starts the authorize web page. accept fetches that page and extracts
 * its redirect, finishAuthorize feeds the redirect to the page's web client and hands the page's
 * result back to the oauth screen, and resuming the login screen then finishes the sign-in.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenvarex.qunawan.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Kept so the Tencent test can pause and resume the login screen after authorization.
	 */
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;
	/**
	 * The intent that started the authorize page, kept so receiveResult can answer that same
	 * request.
	 */
	private Intent authorizeIntent;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() {
		// Cleared so the null check in the refusal test sees only what that test's flow stored.
		StorageVO.tencentAuthorVO = null;
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
	}

	private void signIn(String name, String password) {
		EditText user = (EditText) activity.findViewById(R.id.sign_username);
		shadowOf(activity).setCurrentFocus(user);
		user.setText(name);
		((EditText) activity.findViewById(R.id.sign_pswd)).setText(password);
		// The request and the screen change are asserted by the callers, not here.
		activity.findViewById(R.id.btnSign).performClick();
	}

	private UserVO signedInUser() throws Exception {
		Intent next = Screens.nextStarted(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		QNWApplication app = (QNWApplication) activity.getApplication();
		assertNotNull(app.getToken());
		return app.getUserVo();
	}

	@Test
	public void rightPasswordStoresUserAndTokenAndOpensHome() throws Exception {
		signIn("traveler", "secret123");
		assertEquals("旅行者", signedInUser().getNickname());
		// The name is kept in the "QuLvYou" preferences and the password in the default
		// preferences.
		assertEquals("traveler", activity.getSharedPreferences("QuLvYou", 0).getString("uName", null));
		assertEquals("secret123", PreferenceManager.getDefaultSharedPreferences(activity).getString("lastPassword", null));
		// The login request must not show up in the stub server's PLAIN_CALLS record.
		assertFalse(StubServer.PLAIN_CALLS.contains("base/login"));
	}

	@Test
	public void wrongPasswordShowsServiceMessage() throws Exception {
		signIn("traveler", "wrong-password");
		// The error toast follows the asynchronous request, so the test polls for it, then waits
		// and drains the looper so that anything posted later would show up. The last two checks
		// prove nothing followed the error.
		Screens.waitFor(() -> ShadowToast.showedToast("用户名或密码错误"));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		signIn("traveler", "");
		// The empty password is refused with a dialog. The wait and the drained looper then show
		// that neither a toast nor a new screen came afterwards.
		assertEquals(activity.getString(R.string.validate_sign_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sinaSignInEndsWithTrdloginUser() throws Exception {
		activity.findViewById(R.id.layoutSina).performClick();
		UserVO user = signedInUser();
		// The username is "1:" plus the Sina uid; a uid of 123 would give "1:123".
		assertEquals("1:" + LoginActivity.sinaOauth.getSinaUid(), user.getUsername());
		assertTrue(user.getNickname().contains(LoginActivity.sinaOauth.getSinaUid()));
		// The Sina authorization is stored in the default preferences under the new user's uid.
		assertNotNull(Tools.getSinaAuthor(PreferenceManager.getDefaultSharedPreferences(activity), user.getUid()));
	}

	/** Opens TencentOauthActivity from the login screen and brings it to its authorize page. */
	private Activity[] tencentAuthorizePage() throws Exception {
		activity.findViewById(R.id.layoutTencent).performClick();
		Intent it = Screens.nextStarted(activity);
		assertEquals(TencentOauthActivity.class.getName(), it.getComponent().getClassName());
		TencentOauthActivity oauth = Robolectric.buildActivity(TencentOauthActivity.class, it).setup().get();
		authorizeIntent = Screens.nextStarted(oauth);
		assertEquals(OAuthV1AuthorizeWebView.class.getName(), authorizeIntent.getComponent().getClassName());
		return new Activity[] {oauth, Robolectric.buildActivity(OAuthV1AuthorizeWebView.class, authorizeIntent).setup().get()};
	}

	/** What the browser does when the user accepts: the service's page sends it on to the callback. */
	private static String accept(WebView web) throws Exception {
		// The WebView's last loaded URL is the authorize page; the test reads it itself because
		// the shadow WebView fetches nothing.
		URL authorize = new URL(shadowOf(web).getLastLoadedUrl());
		try (InputStream in = authorize.openStream()) {
			// The pattern takes the text after "url=" up to the next double quote, so a page
			// holding url=/cb?x=1" yields "/cb?x=1". If the page has no such text, the assertion
			// fails the test.
			Matcher m = Pattern.compile("url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			// Resolving against the authorize URL turns a relative target into a full callback
			// URL.
			return new URL(authorize, m.group(1)).toString();
		}
	}

	private void finishAuthorize(Activity oauth, Activity page, String callback) {
		// The authorize screen's WebView is the first child of its content view.
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// Reporting the callback through onPageStarted is how the page's client sees the redirect,
		// after which the page must be finishing.
		shadowOf(web).getWebViewClient().onPageStarted(web, callback, null);
		assertTrue(page.isFinishing());
		// Robolectric does not pass results between activities by itself, so the page's result
		// code and intent are delivered to the oauth screen against the original request.
		shadowOf(oauth).receiveResult(authorizeIntent, shadowOf(page).getResultCode(),
				shadowOf(page).getResultIntent());
	}

	@Test
	public void tencentSignInEndsWithTrdloginUser() throws Exception {
		Activity[] screens = tencentAuthorizePage();
		WebView web = (WebView) ((ViewGroup) screens[1].findViewById(android.R.id.content)).getChildAt(0);
		finishAuthorize(screens[0], screens[1], accept(web));
		assertTrue(screens[0].isFinishing());
		assertNotNull(StorageVO.tencentAuthorVO);
		// Pausing and resuming the login screen lets it act on the stored tencentAuthorVO; the
		// test relies on the sign-in completing at resume.
		controller.pause().resume();
		UserVO user = signedInUser();
		// Tencent users get the "2:" prefix, where Sina users get "1:".
		assertTrue(user.getUsername().startsWith("2:qq"));
		assertTrue(user.getNickname().startsWith("腾讯用户qq"));
		assertNotNull(Tools.getTencentAuthor(PreferenceManager.getDefaultSharedPreferences(activity), user.getUid()));
	}

	@Test
	public void tencentRefusedVerifierShowsServiceTextAndStoresNothing() throws Exception {
		Activity[] screens = tencentAuthorizePage();
		WebView web = (WebView) ((ViewGroup) screens[1].findViewById(android.R.id.content)).getChildAt(0);
		// Only the verifier's value changes: "oauth_verifier=abc&x=1" becomes
		// "oauth_verifier=0&x=1", which the server refuses with invalid_verifier.
		String callback = accept(web).replaceAll("oauth_verifier=[^&]*", "oauth_verifier=0");
		finishAuthorize(screens[0], screens[1], callback);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The toast carries the server's text, the oauth screen still finishes, nothing is stored
		// and the login screen starts nothing.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("invalid_verifier"));
		assertTrue(screens[0].isFinishing());
		assertNull(StorageVO.tencentAuthorVO);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
