/*
 * Robolectric tests of the launch screen, each covering one kind of start. A first start asks for
 * an image mode, saves a guest token and walks through the guide into the main screen. Another
 * start clears a picture cache that has grown too large. A start with a saved account logs in and
 * goes straight to main. Each test writes the preferences and files the launch screen reads before
 * building it.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ViewFlipper;

import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Test
	public void firstStartSavesNotloginTokenAndGoesGuideThenMain() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// the first start asks for the image mode
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Choosing entry 1 stores imageflux 1, which is checked below with -1 as the default when
		// the key is missing.
		Intent guide = Screens.nextStarted(init);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(init);
		// The guest token saved under unlogintoken must not be empty and must be the same one the
		// application holds.
		String token = prefs.getString("unlogintoken", "");
		assertFalse(token.isEmpty());
		assertEquals(token, ((QNWApplication) init.getApplication()).getToken());
		assertEquals(1, prefs.getInt("imageflux", -1));

		GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		ViewFlipper flipper = guideScreen.findViewById(R.id.myFlipper);
		// Each guide page is clicked once. No activity starts before the last click; after it the
		// main screen starts and the guide finishes.
		for (int i = 0; i < flipper.getChildCount(); i++) {
			assertEquals(null, shadowOf(guideScreen).getNextStartedActivity());
			flipper.getCurrentView().performClick();
		}
		assertEquals(MainActivity.class.getName(), shadowOf(guideScreen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guideScreen.isFinishing());
	}

	@Test
	public void aCacheOver100KBIsPurgedAtLaunch() throws Exception {
		// A 300 KB file is written into the icon cache, more than the 100 KB in the test's name.
		// Launching should remove it, and since the removal ends after setup returns, the test
		// waits for it.
		File picture = new File(Constants.KEY_ICON_PATH, "cached.png");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[300 * 1024]);
		Robolectric.buildActivity(InitActivity.class).setup();
		Screens.waitFor(() -> !picture.exists());
	}

	@Test
	public void startWithSavedAccountLogsInAndLandsOnMain() throws Exception {
		// The user is cleared first, so a logged-in user afterwards can only come from the saved
		// account.
		Application app = RuntimeEnvironment.getApplication();
		((QNWApplication) app).setUserVo(null);
		// A saved token, the flag, an image mode, a guide version and the last user name and
		// password are stored, so the launch goes to main with no image-mode dialog and no guide.
		app.getSharedPreferences("QuLvYou", 0).edit().putString("uToken", "saved").putBoolean("isFlag", true).commit();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("imageflux", 0)
				.putString("last_guid_version", "1.0").putString("lastUserName", "traveler")
				.putString("lastPassword", "secret123").commit();

		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent main = Screens.nextStarted(init);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		UserVO user = ((QNWApplication) app).getUserVo();
		assertTrue(user.isLoginState());
		// After login the application's token is the user's token key, and base/login must not
		// appear in StubServer.PLAIN_CALLS.
		assertEquals(user.getTokenKey(), ((QNWApplication) app).getToken());
		assertFalse(StubServer.PLAIN_CALLS.contains("base/login"));
	}
}
