/*
 * Drives the profile edit flow under Robolectric against the stub server. A newly signed-up user
 * opens the personal center, taps edit, and the Intent that tap starts is fed into a fresh
 * PersonalUpdateActivity. The first test changes the nickname and the avatar, saves, then resumes
 * the paused center and waits for it to show both new values. The second test checks that a
 * one-character nickname is refused with a toast while the screen stays open and no dialog
 * appears.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalUpdateActivityTest {

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Test
	public void newNicknameAndAvatarReachTheServiceAndShowOnReturn() throws Exception {
		UserVO user = Personal.signUp();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "QuLvYou").mkdirs(); // the app's folder, made at its start
		// A static field the app reads; it is set before the center is built so that the center's
		// setup sees this value.
		StorageVO.authortype = "usercenter";
		ActivityController<PersonalCenterActivity> controller = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		final PersonalCenterActivity center = controller.get();
		final TextView nickName = (TextView) center.findViewById(R.id.nickName);
		// Waits until the center has loaded the profile from the server, so the edit screen opened
		// next starts from the signed-up name.
		Screens.waitFor(() -> nickName.getText().toString().equals(user.getNickname()));
		center.findViewById(R.id.btnEditor).performClick();
		// The edit Intent is taken before pausing so the update screen is built with exactly what
		// the center sent; pausing lets the later resume be observed.
		Intent it = shadowOf(center).getNextStartedActivity();
		controller.pause();

		final PersonalUpdateActivity update = Robolectric.buildActivity(PersonalUpdateActivity.class, it).setup().get();
		EditText nick = (EditText) update.findViewById(R.id.txtNickName);
		assertEquals(user.getNickname(), nick.getText().toString());
		final String newName = "新" + user.getNickname();
		nick.setText(newName);
		// Gives the activity a focused view, as typing in the field would leave it.
		shadowOf(update).setCurrentFocus(nick);

		// a photo as the new avatar
		update.findViewById(R.id.layoutAvater).performClick();
		// Accepts the avatar source dialog. Idling the main looper then runs the posted work that
		// starts the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent capture;
		// Earlier started-for-result intents are drained until the image capture one is reached.
		do { // the camera, after the screens started before
			capture = shadowOf(update).getNextStartedActivityForResult().intent;
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
		// The capture Uri holds a file path. A PNG is copied there so the result handler finds an
		// image, and Files.copy fails if that file already exists.
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(Paths.get("stubs/server/placeholder.png"), Paths.get(photo.getPath()));
		// The data Intent is null because the picture is already at EXTRA_OUTPUT.
		shadowOf(update).receiveResult(capture, Activity.RESULT_OK, null);

		update.findViewById(R.id.btnSave).performClick();
		// Saving is asynchronous; the screen only finishes once the server has answered.
		Screens.waitFor(() -> update.isFinishing());
		assertEquals(update.getString(R.string.action_success), ShadowToast.getTextOfLatestToast());
		assertFalse(StubServer.PLAIN_CALLS.contains("account/setting"));

		// Resuming the center makes it read the profile again, which is how the new name and
		// avatar get there.
		controller.resume();
		Screens.waitFor(() -> nickName.getText().toString().equals(newName));
		// The expected avatar URL ends in the user's uid, so it is unique for each signed-up user.
		// It is compared with the image view's tag, not with a bitmap.
		assertEquals("http://mobileapp.travelapp.example/upload/avatar-" + user.getUid() + ".png",
				center.findViewById(R.id.avatarImage).getTag());
	}

	@Test
	public void tooShortNicknameIsRefused() throws Exception {
		Personal.signUp();
		final PersonalUpdateActivity update = Robolectric.buildActivity(PersonalUpdateActivity.class).setup().get();
		EditText nick = (EditText) update.findViewById(R.id.txtNickName);
		nick.setText("A");
		shadowOf(update).setCurrentFocus(nick);
		update.findViewById(R.id.btnSave).performClick();
		// showedToast matches any toast shown so far, not only the latest one.
		Screens.waitFor(() -> ShadowToast.showedToast(update.getString(R.string.setting_nicklengh)));
		assertFalse(update.isFinishing());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}
}
