/*
 * Checks the 更多 screen: the image mode choice, clearing the cache, the version check, the entries
 * that need a login, and the city tab. Setup clears the user, runs Screens.guest and builds the
 * screen. dialog() waits for the latest AlertDialog, and confirm() presses its positive button and
 * drains the main looper so the answer has been handled before the test checks.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ImageView;

import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.vo.StorageVO;

import java.io.File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private MoreActivity more;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		// The user is cleared so the screen starts logged out, with its button reading 登录.
		new QNWApplication().setUserVo(null);
		Screens.guest();
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	private void click(int id) {
		more.findViewById(id).performClick();
	}

	private static AlertDialog dialog() throws Exception {
		Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses the dialog's positive button; the dialog answers on the main looper. */
	private static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theImageModeChoiceIsSaved() {
		click(R.id.RadioFlux1);
		assertEquals(1, StorageVO.flux);
		// The choice goes to StorageVO.flux and to "imageflux" in the default preferences; the -1
		// default would show a missing key.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(more).getInt("imageflux", -1));
		click(R.id.RadioFlux0);
		assertEquals(0, StorageVO.flux);
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(more).getInt("imageflux", -1));
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		// A file placed in the icon cache directory; the test passes once it is gone after
		// confirming.
		final File cached = new File(Constants.KEY_ICON_PATH, "cached.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		click(R.id.layoutClearCache);
		confirm(dialog());
		// Deletion happens after the dialog answer, so the test polls for the file to disappear.
		Screens.waitFor(() -> !cached.exists());
	}

	@Test
	public void theVersionCheckReportsTheStandInsVersion() throws Exception {
		click(R.id.layoutUpdateVersion);
		AlertDialog d = dialog();
		// The server reports version 2.1, which differs from the installed version, so the screen
		// offers the update; confirming opens an https download through ACTION_VIEW.
		assertEquals("发现新版本:2.1,是否下载更新?", shadowOf(d).getMessage().toString());
		confirm(d);
		Intent it = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("https", it.getData().getScheme());

		// Clearing recorded dialogs makes the null check below see only the second check's
		// dialogs.
		ShadowAlertDialog.reset();
		// With the installed version set to the server's 2.1, the check shows 已是最新版本 and no
		// dialog.
		shadowOf(more.getPackageManager()).getInternalMutablePackageInfo(more.getPackageName()).versionName = "2.1";
		click(R.id.layoutUpdateVersion);
		Screens.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theUsersOwnEntriesNeedALogin() throws Exception {
		assertEquals("登录", ((Button) more.findViewById(R.id.btnLogout)).getText().toString());
		// Logged out, my downloads opens LoginActivity and shows 请先登录.
		click(R.id.layoutMyDownLoad);
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted(more).getComponent().getClassName());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

		Screens.login();
		// The screen is rebuilt so it is created with the logged-in user, and its button then
		// reads 注销.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("注销", ((Button) more.findViewById(R.id.btnLogout)).getText().toString());
		click(R.id.layoutPersionalCenter);
		assertEquals("com.zenvarex.qunawan.PersonalCenterActivity", Screens.nextStarted(more).getComponent().getClassName());
		click(R.id.layoutDraft);
		assertEquals(DraftActivity.class.getName(), Screens.nextStarted(more).getComponent().getClassName());

		click(R.id.btnLogout);
		// Confirming the logout clears the user, opens LoginActivity and finishes this screen.
		confirm(dialog());
		assertNull(new QNWApplication().getUserVo());
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted(more).getComponent().getClassName());
		assertTrue(more.isFinishing());
	}

	@Test
	public void theCityTabIsMarkedWhenOpened() throws Exception {
		ImageView cityIcon = (ImageView) more.findViewById(R.id.footCityIcon);
		cityIcon.performClick();
		// Tapping the city icon swaps in foot_city_bg_focus and sets type "citycicerone" for
		// CityTravelActivity.
		assertEquals(R.drawable.foot_city_bg_focus, shadowOf(cityIcon.getDrawable()).getCreatedFromResId());
		assertEquals(CityTravelActivity.class.getName(), Screens.nextStarted(more).getComponent().getClassName());
		assertEquals("citycicerone", StorageVO.type);
	}
}
