/*
 * Exercises the photo post screen. Setup logs the user in, creates the send service, sets a
 * position, marks external storage as mounted, and opens the screen. takePhoto copies a picture
 * file to the path the camera intent names, then hands back RESULT_OK. A place picked through
 * PoiListSelectActivity is forwarded back as a result. send() types the text, sends, and uses
 * ShareBlogActivityTest.posted to wait for the post on the server, so tests can check its place
 * and picture flag. The sync boxes need a valid binding; without one they stay unticked and open
 * the personal centre.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.service.SendService;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.UserVO;
import com.zenvarex.qunawan.vo.WeiboVO;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTuShuoActivityTest {
	private UserVO user;
	private ShareTuShuoActivity a;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() throws Exception {
		// The user is kept so its uid can go into the Sina binding below.
		user = Screens.login();
		Robolectric.buildService(SendService.class).create();
		Screens.at(LAT, LNG);
		// Mounted storage lets the screen hand the camera a file path to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a = Robolectric.buildActivity(ShareTuShuoActivity.class).setup().get();
	}

	/** Takes a photo: the camera writes a picture where the screen asked. */
	private void takePhoto() throws Exception {
		a.findViewById(R.id.btnPhoto).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The png is copied to the path the screen named, as a camera would write it. Files.copy
		// throws if that file already exists.
		Files.copy(Paths.get("stubs/server/placeholder.png"), Paths.get(out.getPath()));
		// The result intent is empty; the picture is found only through the path the screen chose.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.frameImage).getVisibility());
	}

	private WeiboVO send(String text) throws Exception {
		((EditText) a.findViewById(R.id.myContent)).setText(text);
		a.findViewById(R.id.btnSend).performClick();
		assertTrue(a.isFinishing());
		return ShareBlogActivityTest.posted(text);
	}

	@Test
	public void postWithPhotoAndPickedPlaceArrivesWithBoth() throws Exception {
		takePhoto();
		a.findViewById(R.id.layoutAddrees).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		// The picker is built from the very intent the share screen started, as the system would
		// start it.
		PoiListSelectActivity select = Robolectric.buildActivity(PoiListSelectActivity.class, pick).setup().get();
		ListView list = Screens.list(select, R.id.listview);
		waitFor(() -> Screens.rows(list) > 0);
		((TextView) select.findViewById(R.id.findContent)).setText("雷峰");
		select.findViewById(R.id.btnSearch).performClick();
		// It waits for exactly one row, because the search's single match replaces the first list.
		waitFor(() -> Screens.rows(list) == 1);
		list.performItemClick(null, 0, 0);
		// The picker's result code and intent are passed back to the share screen, just as the
		// system would return them.
		shadowOf(a).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("雷峰塔", ((TextView) a.findViewById(R.id.myAddress)).getText().toString());

		WeiboVO post = send("雷峰塔的夕照");
		assertEquals("雷峰塔", post.getLocation());
		// isIspic is true because the photo taken above was sent with the post.
		assertTrue(post.isIspic());
	}

	@Test
	public void deletedPhotoIsNotSent() throws Exception {
		takePhoto();
		a.findViewById(R.id.btnDel).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.frameImage).getVisibility());
		// After btnDel the post goes out without a picture.
		assertFalse(send("只有文字").isIspic());
	}

	@Test
	public void syncNeedsAValidBinding() throws Exception {
		CheckBox tencent = (CheckBox) a.findViewById(R.id.synTencent);
		tencent.performClick();
		// No Tencent binding is stored, so the tick is undone at once.
		assertFalse(tencent.isChecked());
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalCenterActivity.class.getName(), it.getComponent().getClassName());

		// a Sina binding whose time has run out
		AuthorVO sina = new AuthorVO();
		sina.setRoadquUid(user.getUid());
		sina.setSinaRemindIn("60");
		// The binding started two minutes back with a remind-in of 60, and the test expects it to
		// count as run out.
		sina.setSinaBeginTime(String.valueOf(System.currentTimeMillis() - 120000));
		// The binding is stored in the default shared preferences, so the screen can read it when
		// the box is clicked.
		Tools.setSinaAuthor(PreferenceManager.getDefaultSharedPreferences(a), sina);
		CheckBox box = (CheckBox) a.findViewById(R.id.synSina);
		box.performClick();
		assertFalse(box.isChecked());
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalCenterActivity.class.getName(), it.getComponent().getClassName());
	}
}
