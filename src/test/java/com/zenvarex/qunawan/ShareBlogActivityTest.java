/*
 * Exercises the share-to-feed screen. A logged-in user opens it with StorageVO.sharefrom and the
 * matching static item set (a place, a note, a coupon, or nothing for free text). The screen fills
 * in the post text, and pressing send closes the screen at once. posted() then polls the server's
 * newest post until the same text shows up, and tests check its location. Other tests cover empty
 * and over-long text, keeping a draft and sending it later from the draft box, and the sync box
 * with no binding.
 */
package com.zenvarex.qunawan;

import static com.zenvarex.qunawan.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.service.SendService;
import com.zenvarex.qunawan.util.CString;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.WeiboVO;
import com.zenvarex.qunawan.vo.YouJiDetailVO;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareBlogActivityTest {
	/**
	 * One client shared by posted() and the tests that fetch a place.
	 */
	static final HttpImpl HTTP = new HttpImpl();

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	/** The newest post the stand-in holds, once one with that text is in. */
	static WeiboVO posted(final String content) throws Exception {
		// A one-element array lets the lambda hand the fetched post back to the caller.
		final WeiboVO[] newest = new WeiboVO[1];
		waitFor(() -> {
			HashMap<String, String> p = new HashMap<String, String>();
			// startpos 0 with eachpage 1 fetches only the newest post. Each round of waitFor sends
			// a new request, until that post's content equals the text.
			p.put("startpos", "0");
			p.put("eachpage", "1");
			newest[0] = HTTP.getWeiboList(new Handler(Looper.getMainLooper()), "https://mobileapp.travel.example/api/mobile/blog/bloglist", p).get(0);
			return content.equals(newest[0].getContent());
		});
		return newest[0];
	}

	@Before
	public void start() throws Exception {
		Screens.login();
		// The service is created by hand because no home screen runs in these tests.
		Robolectric.buildService(SendService.class).create(); // as the home screen starts it
		// StorageVO is static and keeps its values between tests, so a place set by another test
		// is cleared here.
		StorageVO.poiDetailVO = null;
	}

	private ShareBlogActivity open(String sharefrom) {
		// The screen reads sharefrom when it is created, so it is set before the build. The values
		// used here are "0" for a place, "1" for a note, "2" for a coupon and "" for free text.
		StorageVO.sharefrom = sharefrom;
		return Robolectric.buildActivity(ShareBlogActivity.class).setup().get();
	}

	private String send(ShareBlogActivity a) throws Exception {
		String text = ((EditText) a.findViewById(R.id.myContent)).getText().toString().trim();
		a.findViewById(R.id.btnSend).performClick();
		// The screen closes as soon as send is pressed. That is why callers poll with posted() for
		// the post to reach the server.
		assertTrue(a.isFinishing());
		return text;
	}

	@Test
	public void placeShareArrives() throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put(PoiVO.KEY_CODE, "xihu");
		StorageVO.poiDetailVO = HTTP.getPoiDetail(new Handler(Looper.getMainLooper()), "https://mobileapp.travelguide.example/api/mobile/qunawan/poi/detail", p);
		String text = send(open("0"));
		assertTrue(text.contains("这个地儿名字叫:西湖"));
		assertTrue(text.contains("http://www.travelapp.example/poi/xihu"));
		// The shared place becomes the post's location.
		assertEquals("西湖", posted(text).getLocation());
	}

	@Test
	public void noteShareAfterAPlaceCarriesNoPlace() throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put(PoiVO.KEY_CODE, "xihu");
		StorageVO.poiDetailVO = HTTP.getPoiDetail(new Handler(Looper.getMainLooper()), "https://mobileapp.travelguide.example/api/mobile/qunawan/poi/detail", p);
		YouJiDetailVO note = new YouJiDetailVO();
		note.setId(1);
		note.setTitle("西湖三日游");
		note.setShareconten("第一天游断桥");
		StorageVO.youJiDetailVO = note;
		String text = send(open("1"));
		// A note share has the form "[title]\nshare text\n网址:" followed by the journey URL with
		// the note id, here 1.
		assertEquals("[西湖三日游]\n第一天游断桥\n网址:http://www.travelapp.example/journey/1", text);
		// No location, even though StorageVO.poiDetailVO still holds 西湖 from above: a note share
		// does not take the place.
		assertTrue(CString.isNullOrEmpty(posted(text).getLocation()));
	}

	@Test
	public void typedPostKeepsItsCapitals() throws Exception {
		ShareBlogActivity a = open("");
		((EditText) a.findViewById(R.id.myContent)).setText("Hello West Lake http://Example.com/AbC");
		assertEquals("Hello West Lake http://Example.com/AbC", send(a));
		// The post must arrive with the same letter case, so the text is not changed before
		// posting.
		posted("Hello West Lake http://Example.com/AbC");
	}

	@Test
	public void emptyOrTooLongPostIsRefused() {
		ShareBlogActivity a = open("");
		EditText content = (EditText) a.findViewById(R.id.myContent);
		// Two spaces trim down to empty, and the toast is the same as for the 141-character text
		// below.
		content.setText("  ");
		a.findViewById(R.id.btnSend).performClick();
		assertEquals(a.getString(R.string.content_too_mini_long), ShadowToast.getTextOfLatestToast());
		// new char[141] is filled with '\0', and replace turns each one into 游, which gives 141
		// characters.
		content.setText(new String(new char[141]).replace('\0', '游'));
		a.findViewById(R.id.btnSend).performClick();
		assertEquals(a.getString(R.string.content_too_mini_long), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void keptDraftShowsInDraftBoxAndIsSentFromThere() throws Exception {
		// a coupon share: no place was opened
		StorageVO.coupon = new CouponDetailVO();
		ShareBlogActivity a = open("2");
		((EditText) a.findViewById(R.id.myContent)).setText("下次再写完");
		// Back with unsent text does not close the screen; it shows the save-to-draft layout.
		a.findViewById(R.id.btnBack).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutSaveToDraft).getVisibility());
		a.findViewById(R.id.btnSave).performClick();
		assertTrue(a.isFinishing());

		DraftActivity box = Robolectric.buildActivity(DraftActivity.class).setup().get();
		ListView list = (ListView) box.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		// Exactly one draft, the one just saved.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent it = shadowOf(box).getNextStartedActivity();
		assertEquals(ShareBlogActivity.class.getName(), it.getComponent().getClassName());

		// The draft box's intent opens the share screen with the saved text already in place.
		ShareBlogActivity again = Robolectric.buildActivity(ShareBlogActivity.class, it).setup().get();
		assertEquals("下次再写完", send(again));
		posted("下次再写完");
		box = Robolectric.buildActivity(DraftActivity.class).setup().get();
		View empty = box.findViewById(R.id.emptyText);
		// A fresh draft box shows its empty text, so sending from a draft removed it.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void syncWithUnboundSinaOpensPersonalCentre() throws Exception {
		ShareBlogActivity a = open("");
		a.findViewById(R.id.synSina).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		// Ticking synSina with no binding sends the user to the personal centre and leaves the box
		// unticked.
		assertEquals(PersonalCenterActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(a.getString(R.string.not_bind), ShadowToast.getTextOfLatestToast());
		assertFalse(((android.widget.CheckBox) a.findViewById(R.id.synSina)).isChecked());
	}
}
