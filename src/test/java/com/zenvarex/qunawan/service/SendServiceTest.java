/*
 * Checks SendService end to end: a broadcast carrying a post's extras reaches the created service,
 * which sends the post to the server and reports the result by toast. A post that reaches the
 * server leaves no drafts for the user, and one that fails is saved as a draft with the post's
 * fields and an error message. Each test logs in and sets the place xihu in StorageVO.poiDetailVO,
 * which supplies the place for the post.
 */
package com.zenvarex.qunawan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.Screens;
import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.util.ArrayList;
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

@RunWith(RobolectricTestRunner.class)
public class SendServiceTest {

	private Application app;
	private UserVO user;

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	@Before
	public void startService() throws Exception {
		app = RuntimeEnvironment.getApplication();
		user = Screens.login();
		// The service is created before any broadcast, because both tests depend on it receiving
		// them.
		Robolectric.buildService(SendService.class).create();
		PoiDetailVO poi = new PoiDetailVO();
		poi.setCode("xihu");
		poi.setName("西湖");
		poi.setLid(1001);
		StorageVO.poiDetailVO = poi;
	}

	private Intent send(String type, String content, String photo) {
		// The action string must match the one the service receives; both check flags are false,
		// and the photo path may be null for a post without a picture.
		Intent it = new Intent("com.raodqu.qulvyou.send");
		it.putExtra(DraftVo.KEY_TYPE, type);
		it.putExtra(DraftVo.KEY_CONTENT, content);
		it.putExtra(DraftVo.KEY_SINACHECK, false);
		it.putExtra(DraftVo.KEY_TENCENTCHECK, false);
		it.putExtra(DraftVo.KEY_MPHOTOPATH, photo);
		return it;
	}

	@Test
	public void sendBroadcastReachesTheServer() throws Exception {
		Intent it = send("2", "湖边的风很舒服", null);
		// Type "2" with a star value is answered by the review success toast.
		it.putExtra(DraftVo.KEY_STAR, "8");
		app.sendBroadcast(it);
		// Waits for a toast rather than assuming the send has finished once sendBroadcast returns.
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.send_dianping_success), ShadowToast.getTextOfLatestToast());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getTokenKey());
		params.put(PoiVO.KEY_CODE, "xihu");
		params.put("startpos", "0");
		// Reads the first 20 reviews of xihu back from the server and passes if any of them has
		// the posted text.
		params.put("eachpage", "20");
		ArrayList<PoiVO> comments = new HttpImpl().getPoiCommentList(new Handler(Looper.getMainLooper()),
				"https://mobileapp.example/api/mobile/qunawan/poi/poidianpinglist", params);
		boolean found = false;
		for (PoiVO c : comments) {
			found |= "湖边的风很舒服".equals(c.getContent());
		}
		assertTrue(found);
		// After a successful send, no draft remains stored for this user.
		assertTrue(Tools.readDraft(PreferenceManager.getDefaultSharedPreferences(app), user.getUid()).isEmpty());
	}

	@Test
	public void postThatCannotBeSentBecomesDraft() throws Exception {
		// the picture is gone by the time the service sends
		app.sendBroadcast(send("1", "到此一游", "/nonexistent/photo.jpg"));
		Screens.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.send_sigin_faile), ShadowToast.getTextOfLatestToast());
		// Drafts are read from the default shared preferences by user id and keep the type, the
		// text, the photo path and the place from StorageVO.poiDetailVO.
		ArrayList<DraftVo> drafts = Tools.readDraft(PreferenceManager.getDefaultSharedPreferences(app), user.getUid());
		assertEquals(1, drafts.size());
		DraftVo draft = drafts.get(0);
		assertEquals("1", draft.getType());
		assertEquals("到此一游", draft.getContent());
		assertEquals("/nonexistent/photo.jpg", draft.getImagePath());
		assertEquals("西湖", draft.getPoiName());
		assertEquals("xihu", draft.getCode());
		// The draft's message must not be empty, so it records why the send failed.
		assertFalse(draft.getMessage().isEmpty());
	}
}
