/*
 * Exercises the register screen against the stub server. The register helper fills the mail,
 * nickname, password and terms fields, then presses submit. Local checks (terms box, mail form,
 * nickname and password length, password format) stop the submit with a toast. The server refuses
 * a nickname already in use. A successful register opens the main screen, and the new account can
 * then log in, because the login screen is prefilled with the registered mail. Unique mails from
 * System.nanoTime() keep runs from colliding on the server, which is started once and keeps
 * accounts between tests.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity activity;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void start() {
		// A fresh screen for each test, so every test starts with empty fields and no started
		// activity.
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	private void register(String mail, String nickname, String password, boolean terms) {
		EditText field = (EditText) activity.findViewById(R.id.reg_mail);
		// The activity is given a current focus so that, when submit runs, the screen sees a
		// non-null focused view.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(mail);
		((EditText) activity.findViewById(R.id.reg_username)).setText(nickname);
		((EditText) activity.findViewById(R.id.reg_pswd)).setText(password);
		((CheckBox) activity.findViewById(R.id.register_service)).setChecked(terms);
		activity.findViewById(R.id.register_submit).performClick();
	}

	@Test
	public void registeredUserCanThenLogIn() throws Exception {
		// The nanoTime suffix makes the mail new on every run, because the server would keep a
		// mail registered by an earlier test.
		String mail = "new" + System.nanoTime() + "@travelapp.example";
		// "% 100000" keeps the suffix to at most five digits, for example "新人" + 12345, so the
		// nickname stays short.
		register(mail, "新人" + System.nanoTime() % 100000, "pass_123", true);
		// Registering goes through the server, so nextStarted idles the looper until the main
		// screen has been started.
		Intent next = Screens.nextStarted(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(activity.getString(R.string.success_reg_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The register path must not be among the calls that StubServer records in PLAIN_CALLS.
		assertFalse(StubServer.PLAIN_CALLS.contains("base/register"));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen comes up prefilled with the mail just registered, with no typing
		// needed.
		assertEquals(mail, ((EditText) login.findViewById(R.id.sign_username)).getText().toString());
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.sign_pswd));
		((QNWApplication) login.getApplication()).setUserVo(null);
		login.findViewById(R.id.btnSign).performClick();
		assertEquals(MainActivity.class.getName(), Screens.nextStarted(login).getComponent().getClassName());
		assertEquals(mail, ((QNWApplication) login.getApplication()).getUserVo().getUsername());
	}

	@Test
	public void takenNameIsRefused() throws Exception {
		// "旅行者" is a nickname the server already holds, so it answers with the 该昵称已被使用 toast.
		register("other" + System.nanoTime() + "@travelapp.example", "旅行者", "pass_123", true);
		// The refusal comes back from the server, so the test waits for the toast instead of
		// reading the latest toast right away.
		Screens.waitFor(() -> ShadowToast.showedToast("该昵称已被使用"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void untickedTermsBoxStopsIt() throws Exception {
		register("x" + System.nanoTime() + "@travelapp.example", "小红", "pass_123", false);
		assertEquals(activity.getString(R.string.validate_reg_chkbox_msg), ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any background work time to post a second toast. The count of 1
		// shows that nothing went out after the terms check.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fieldsAreCheckedBeforeSending() {
		// Each row holds the mail, nickname, password and the name of the expected string
		// resource. A bad mail, a one-character nickname "红", a three-character password "p_1" and
		// the hyphen and "!" in "pass-123!" each trip one check.
		String[][] cases = {
				{"not-a-mail", "小红", "pass_123", "validate_reg_mail_msg"},
				{"a@travelapp.example", "红", "pass_123", "validate_nickname_lengh"},
				{"a@travelapp.example", "小红", "p_1", "validate_pw_lengh"},
				{"a@travelapp.example", "小红", "pass-123!", "validate_password_format"}};
		for (String[] c : cases) {
			register(c[0], c[1], c[2], true);
			// The resource name is turned into its id at runtime, so the cases can stay plain
			// strings.
			int id = activity.getResources().getIdentifier(c[3], "string", activity.getPackageName());
			assertEquals(c[3], activity.getString(id), ShadowToast.getTextOfLatestToast());
		}
		// One toast per case, so no case raised an extra message.
		assertEquals(cases.length, ShadowToast.shownToastCount());
	}

	@Test
	public void termsPageOpens() throws Exception {
		activity.findViewById(R.id.register_agreement).performClick();
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(AgreementActivity.class.getName(), it.getComponent().getClassName());
		AgreementActivity terms = Robolectric.buildActivity(AgreementActivity.class, it).setup().get();
		WebView web = (WebView) terms.findViewById(R.id.agreement_webview);
		assertEquals("http://www.travelguide.example/pages/user/term.htm", shadowOf(web).getLastLoadedUrl());
		// A real HTTP request to the loaded URL must answer 200.
		assertEquals(200, ((HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection()).getResponseCode());
	}
}
