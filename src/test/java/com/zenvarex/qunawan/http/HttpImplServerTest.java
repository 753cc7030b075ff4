package com.zenvarex.qunawan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvarex.qunawan.vo.PoiDetailVO;
import com.zenvarex.qunawan.vo.PoiVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The app's own HttpImpl calls against the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpImplServerTest {
	private static final String API = "http://mobileapp.travelguide.example/api/mobile/";

	private final HttpImpl http = new HttpImpl();
	private final List<Object> failures = new ArrayList<Object>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			failures.add(msg.what == 9 ? msg.obj : "network");
		}
	};

	@BeforeClass
	public static void server() {
		StubServer.ensureStarted();
	}

	private static HashMap<String, String> params(String... kv) {
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return p;
	}

	private UserVO login(String password) throws Exception {
		return http.loginVerify(handler, API + "base/login", params("username", "traveler", "password", password, "srctype", "4"));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchFiltersAndPages() throws Exception {
		String guest = http.getUnLonginToken(handler, API + "base/notlogin", params("uuid", "test"));
		HashMap<String, String> p = params("token", guest, "cityid", "101", "bycharge", "2", "startpos", "0", "eachpage", "3");
		ArrayList<PoiVO> first = http.getPOIList(handler, API + "qunawan/poi/search", p);
		p.put("startpos", "3");
		ArrayList<PoiVO> second = http.getPOIList(handler, API + "poi/search", p);

		assertEquals(3, first.size());
		assertEquals(1, second.size());
		assertEquals(4, first.get(0).getCount());
		List<String> codes = new ArrayList<String>();
		for (PoiVO vo : first) {
			codes.add(vo.getCode());
		}
		codes.add(second.get(0).getCode());
		// the paid places of Hangzhou: not the free 西湖, nor places in other cities
		assertEquals(4, new java.util.HashSet<String>(codes).size());
		assertFalse(codes.contains("xihu"));
		assertTrue(codes.containsAll(java.util.Arrays.asList("lingyinsi", "leifengta", "xixi", "louwailou")));
	}

	@Test
	public void detailByCode() throws Exception {
		PoiDetailVO vo = http.getPoiDetail(handler, API + "qunawan/poi/detail", params("code", "lingyinsi", "uid", "null"));
		assertEquals("灵隐寺", vo.getName());
		assertEquals(1002, vo.getLid());
		assertEquals("大雄宝殿", vo.getPicList().get(0).getDescription());
		assertEquals("人文古迹", vo.getPtagList().get(0).getName());
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		UserVO user = login("secret123");
		assertEquals("旅行者", user.getNickname());
		assertFalse(user.getTokenKey().isEmpty());

		assertNull(login("wrong"));
		idle();
		assertEquals("用户名或密码错误", failures.get(0));
	}

	@Test
	public void wrongSignAndGuestAreRefusedAndWantIsKept() throws Exception {
		String token = login("secret123").getTokenKey();
		// a request that carries a forged sign
		assertFalse(http.doAction(handler, API + "qunawan/poi/want", params("token", token, "lid", "1003", "sign", "0000")));
		// a guest token may read but not write
		String guest = http.getUnLonginToken(handler, API + "base/notlogin", params("uuid", "test"));
		assertFalse(http.doAction(handler, API + "qunawan/poi/want", params("token", guest, "lid", "1003")));
		idle();
		assertEquals("签名错误", failures.get(0));
		assertEquals("请先登录", failures.get(1));

		assertTrue(http.doAction(handler, API + "qunawan/poi/want", params("token", token, "lid", "1003")));
		ArrayList<PoiVO> wants = http.getGoneAndWant(handler, API + "account/mywantlist",
				params("token", token, "id", "1", "startpos", "0", "eachpage", "10"));
		boolean kept = false;
		for (PoiVO vo : wants) {
			kept |= "leifengta".equals(vo.getCode());
		}
		assertTrue(kept);
		assertEquals(1, http.getPoiDetail(handler, API + "qunawan/poi/detail", params("token", token, "code", "leifengta", "uid", "1")).getIswant());
	}
}
