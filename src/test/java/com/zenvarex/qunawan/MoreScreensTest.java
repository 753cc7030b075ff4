/*
 * Logs in before each test through Screens.login and keeps the user's uid, which keys the history
 * file and the drafts. The history and drafts are seeded through the program's own paths
 * (HttpImpl.getPoiDetail, Tools.saveDrafe, FileUtil), and the screens are then built to read them
 * back. Checks that depend on asynchronous requests or file writes poll with Screens.waitFor, and
 * handing data to the next screen is checked through static StorageVO fields.
 */
package com.zenvarex.qunawan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.FileUtil;
import com.zenvarex.qunawan.util.Parser;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The 更多 tab's other screens: history, drafts, feedback, apps, about and the message picture. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	/**
	 * One HttpImpl, one main-looper Handler and the application, shared by the tests in this
	 * class.
	 */
	private final HttpImpl http = new HttpImpl();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final QNWApplication app = (QNWApplication) RuntimeEnvironment.getApplication();
	/**
	 * The logged-in user's uid, set in login before each test.
	 */
	private String uid;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void login() throws Exception {
		Screens.login();
		uid = app.getUserVo().getUid();
	}

	private static HashMap<String, String> params(String... kv) {
		// Alternating keys and values: params("a", "1", "b", "2") gives {a=1, b=2}; an odd count
		// throws at kv[i + 1].
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	private static String day(int daysAgo) {
		// The long literal keeps daysAgo * 86400000L from overflowing int: 25 days is
		// 2,160,000,000 ms, above the int maximum. The result is a two-digit year-month-day text.
		return new SimpleDateFormat("yy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
	}

	@Test
	public void historyShowsViewedPlacesByDay() throws Exception {
		// The history file is reset to an empty JSON array, so only this test's three places
		// count.
		FileUtil.writeFileUseWriter(Constants.KEY_HISTORY_PATH, uid + ".txt", "[]");
		String[] codes = { "xihu", "lingyinsi", "leifengta" };
		for (int i = 0; i < codes.length; i++) {
			// Fetching a place's detail with the uid records it in that user's history; the loop
			// waits until the count reaches n before the next fetch.
			http.getPoiDetail(handler, "https://mobileapp.travelguide.example/api/mobile/qunawan/poi/detail",
					params("token", app.getToken(), "code", codes[i], "uid", uid));
			final int n = i + 1;
			Screens.waitFor(() -> {
				ArrayList<PoiDetailVO> seen = http.getHistoryPoiList(uid); // null while being written
				return seen != null && seen.size() == n;
			});
		}
		// The history lists the newest first, so index 0 is 雷峰塔, 1 is 灵隐寺 and 2 is 西湖.
		ArrayList<PoiDetailVO> seen = http.getHistoryPoiList(uid);
		seen.get(1).setSeetime(day(1));
		seen.get(2).setSeetime(day(5));
		// Backdating 灵隐寺 by one day and 西湖 by five puts one place under each of 今天, 昨天 and 更早前.
		FileUtil.writeFileUseWriter(Constants.KEY_HISTORY_PATH, uid + ".txt", Parser.PoiToJSONObject(seen).toString());

		// Cleared so the screen cannot reuse a list left by an earlier test.
		StorageVO.historyPoiList = null;
		MyHistoryActivity screen = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
		final ViewGroup content = (ViewGroup) screen.findViewById(R.id.layoutContent);
		Screens.waitFor(() -> content.getChildCount() > 0);
		StringBuilder shown = new StringBuilder();
		View firstRow = null;
		// Day headers carry historyTime and place rows carry name, so the texts are gathered in
		// screen order, and the first place row's clickable layout is kept.
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			TextView text = (TextView) child.findViewById(R.id.historyTime);
			if (text == null) {
				text = (TextView) child.findViewById(R.id.name);
				if (firstRow == null && text != null) {
					firstRow = child.findViewById(R.id.layoutItemRow);
				}
			}
			if (text != null) {
				shown.append(text.getText()).append(' ');
			}
		}
		assertEquals("今天 雷峰塔 昨天 灵隐寺 更早前 西湖 ", shown.toString());

		firstRow.performClick();
		assertEquals(PoiDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The first row is 雷峰塔, and the tap hands it on as historyPoiDetailVO.
		assertEquals("雷峰塔", StorageVO.historyPoiDetailVO.getName());
	}

	@Test
	public void aDraftReopensInItsScreenAndCanBeDeleted() throws Exception {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		for (String type : new String[] { "0", "1", "2" }) {
			// Drafts of types "0", "1" and "2" with matching content; the short pause keeps their
			// save moments apart.
			Tools.saveDrafe(pref, uid, null, type, "到此一游" + type, "", "4", null, "西湖", "1", "", "", "xihu");
			Thread.sleep(5);
		}
		final DraftActivity screen = Robolectric.buildActivity(DraftActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.listview);
		Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		String[] screens = { PoiCommentActivity.class.getName(), PoiSigninActivity.class.getName(), ShareBlogActivity.class.getName() };
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i, i);
			assertEquals(screens[i], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// The list shows the newest first, so row i holds "到此一游" + (2 - i); each tap opens its
			// screen with sharefrom "3".
			assertEquals("到此一游" + (2 - i), StorageVO.draftVo.getContent());
			assertEquals("3", StorageVO.sharefrom);
		}

		final Object before = list.getAdapter();
		screen.findViewById(R.id.btnEditor).performClick();
		// Edit mode swaps in a new adapter, so the test waits for a different instance before
		// reading row 0.
		Screens.waitFor(() -> list.getAdapter() != before);
		View del = list.getAdapter().getView(0, null, list).findViewById(R.id.delImage);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		Screens.waitFor(() -> list.getAdapter().getCount() == 2);
		// Deleting removes the draft from the list and from the stored drafts alike, leaving 2 of
		// 3.
		assertEquals(2, Tools.readDraft(pref, uid).size());
	}

	@Test
	public void feedbackReachesTheStandInAndAnEmptyOneIsRefused() throws Exception {
		AddressVO here = new AddressVO();
		here.setCity("杭州");
		app.setAddressVO(here);
		// Feedback type 0 prefills the content with #问题反馈#.
		StorageVO.feedbacktype = 0;
		final FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = (EditText) screen.findViewById(R.id.content);
		assertEquals("#问题反馈#", content.getText().toString());
		// Three texts are refused: the bare tag, an empty text, and the 6-character tag plus 135
		// characters, which makes 141, over 140. The toast is reset each time so the check sees
		// this try's toast.
		for (String refused : new String[] { "#问题反馈#", "", "#问题反馈#" + "很".repeat(135) }) {
			ShadowToast.reset();
			content.setText(refused);
			screen.findViewById(R.id.btnSend).performClick();
			assertEquals("内容不能为空,且不能超过140个字", ShadowToast.getTextOfLatestToast());
		}

		content.setText("#问题反馈#地图上的西湖位置不对");
		screen.findViewById(R.id.btnSend).performClick();
		// A valid text is sent and the screen finishes once the request succeeds.
		Screens.waitFor(() -> screen.isFinishing());
		// The sent feedback shows up in the blog list fetched with the same token, and the send
		// request must not appear in PLAIN_CALLS.
		String posts = HttpClient.httpRequest("https://mobileapp.service.example/api/mobile/blog/bloglist", params("token", app.getToken()));
		assertTrue(posts.contains("#问题反馈#地图上的西湖位置不对"));
		assertFalse(StubServer.PLAIN_CALLS.contains("blog/sendblog"));
	}

	@Test
	public void aboutOpensTheSupportFeedback() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.btnSuport).performClick();
		Intent it = shadowOf(about).getNextStartedActivity();
		// FeedBackActivity is built from the support button's intent, which makes it show 支持我们 and
		// prefill #支持去哪玩#.
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class, it).setup().get();
		assertEquals("支持我们", ((TextView) screen.findViewById(R.id.poiTitle)).getText().toString());
		assertEquals("#支持去哪玩#", ((EditText) screen.findViewById(R.id.content)).getText().toString());
	}

	@Test
	public void theAppListShows() throws Exception {
		MoreAppActivity screen = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
		final ViewGroup content = (ViewGroup) screen.findViewById(R.id.layoutContent);
		// The app list loads asynchronously; two rows are expected.
		Screens.waitFor(() -> content.getChildCount() == 2);
		assertEquals("趣地图", ((TextView) content.getChildAt(0).findViewById(R.id.appName)).getText().toString());
		assertEquals("趣天气", ((TextView) content.getChildAt(1).findViewById(R.id.appName)).getText().toString());
		content.getChildAt(1).findViewById(R.id.appIcon).performClick();
		// Tapping an app's icon starts an intent whose data is that app's download address.
		assertEquals("http://www.travelapp.example/download/weather.apk", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void theMessageShowsItsPicture() throws Exception {
		// The picture address is set before the screen is built, and the screen reads it when
		// created.
		StorageVO.msgImage = "http://mobileapp.travelapp.example/pic/message-1.png";
		final MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ImageView image = (ImageView) screen.findViewById(R.id.imageMessage);
		// Loading is done once the image has a drawable and the progress layout is hidden.
		Screens.waitFor(() -> image.getDrawable() != null && screen.findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
		// Tapping the picture closes the screen.
		image.performClick();
		assertTrue(screen.isFinishing());
	}
}
