/*
 * Tests Tools helpers and the request signing done by HttpClient under Robolectric. The signing
 * test runs a local HTTP server that records the raw query, then rebuilds the expected HMAC-SHA1
 * signature with its own helper and compares it with the sign parameter that was sent. The other
 * tests cover the distance formula, the email and password checks, the picture URL size marks and
 * the draft store kept in shared preferences.
 */
package com.zenvarex.qunawan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.zenvarex.qunawan.http.HttpClient;
import com.zenvarex.qunawan.vo.DraftVo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/**
	 * Computes HMAC-SHA1 of data under key, both as UTF-8 bytes, as lower-case hex, without using
	 * Tools, so the sign the client sends can be checked against it.
	 */
	private static String hmacSha1Hex(String data, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		StringBuilder sb = new StringBuilder();
		for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
			// Setting bit 8 before printing keeps a leading zero: byte 0x0a becomes 0x10a, printed
			// "10a", and dropping the first digit leaves "0a".
			sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
		}
		return sb.toString();
	}

	@Test
	public void hmacIsLowerCaseHexSha1() {
		// the widely published example value of HMAC-SHA1
		assertEquals("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9",
				Tools.decodeToHMAC("The quick brown fox jumps over the lazy dog", "key"));
	}

	@Test
	public void requestIsSignedWithTheTokenOverTheOtherParameters() throws Exception {
		final String[] query = new String[1];
		// Port 0 lets the system pick a free port on the loopback address; the handler stores the
		// raw query, still URL-encoded, for the checks below.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			query[0] = exchange.getRequestURI().getRawQuery();
			byte[] body = "{\"success\":true}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", "t/k=1");
			params.put("keyword", "west lake");
			params.put("page", "2");
			String reply = HttpClient.httpRequest("http://api.example:"
					+ server.getAddress().getPort() + "/api/mobile/test", params);
			assertEquals("{\"success\":true}", reply);
		} finally {
			server.stop(0);
		}
		// signed data: every pair but the token, in query order, then a_t; the key wraps the token
		StringBuilder data = new StringBuilder();
		String token = null, aT = null, sign = null;
		// Each pair is split at its first '=', so values keep their encoding; sign and a_t are
		// taken out wherever they appear in the query.
		for (String pair : query[0].split("&")) {
			String name = pair.substring(0, pair.indexOf('='));
			String value = pair.substring(pair.indexOf('=') + 1);
			if (name.equals("token")) {
				token = value;
			} else if (name.equals("a_t")) {
				aT = value;
			} else if (name.equals("sign")) {
				sign = value;
			} else {
				data.append(name).append('=').append(value).append('|');
			}
		}
		// a_t goes last in the signed data whatever its place in the query, and every pair, the
		// last one too, ends with '|'.
		data.append("a_t=").append(aT).append('|');
		// The token travels URL-encoded, so "t/k=1" arrives as "t%2Fk%3D1", and that encoded form
		// is what the key wraps.
		assertEquals(URLEncoder.encode("t/k=1", "UTF-8"), token);
		// The space in the keyword is signed in its encoded form, '+', not as a space.
		assertTrue(data.indexOf("keyword=west+lake|") >= 0);
		assertEquals(hmacSha1Hex(data.toString(), "|^" + token + "^|"), sign);
	}

	@Test
	public void gpsDistanceTakesLongitudeFirstAndGivesMetres() {
		// one degree of longitude at 60° north is half a degree of the equator: about 55.7 km
		double d = Tools.getGPSDistince(116.0, 60.0, 117.0, 60.0);
		// A degree of longitude shrinks with the cosine of latitude, so if the arguments were read
		// latitude first this case would measure a whole degree of latitude, about 111 km, and
		// fail; 200 metres either way is allowed.
		assertEquals(55660, d, 200);
		// one degree of latitude along a meridian: about 111.2 km
		assertEquals(111250, Tools.getGPSDistince(120.0, 30.0, 120.0, 31.0), 200);
	}

	@Test
	public void emailAndPasswordRules() {
		assertTrue(Tools.isEmail("li.ming_01@mail.example.com"));
		// An email address must have a dot in its domain, no spaces and a non-empty part before
		// '@'.
		assertFalse(Tools.isEmail("li.ming@example"));
		assertFalse(Tools.isEmail("li ming@example.com"));
		assertFalse(Tools.isEmail("@example.com"));
		// Passwords accept letters, digits and underscore; a space or Chinese characters make one
		// invalid.
		assertTrue(Tools.isPassWord("abc_123"));
		assertFalse(Tools.isPassWord("abc 123"));
		assertFalse(Tools.isPassWord("密码123456"));
	}

	@Test
	public void pictureSizeMarkIsReplaced() {
		// _C inserts "_c" before the extension; _M swaps an existing "_c" for "_m".
		assertEquals("http://p.example/a/x_c.jpg", Tools.replacePicUrl_C("http://p.example/a/x.jpg"));
		assertEquals("http://p.example/a/x_m.jpg", Tools.replacePicUrl_M("http://p.example/a/x_c.jpg"));
		// This URL has no extension and a dot in a folder name, so the mark is replaced at the end
		// and the dot in "a.b" is left alone.
		assertEquals("http://p.example/a.b/x_sm", Tools.replacePicUrl_SM("http://p.example/a.b/x_m"));
	}

	@Test
	public void draftIsSavedReadReplacedAndDeleted() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Saves a new draft for user "7" with a null dateLine; the null arguments come back as
		// empty strings, as the asserts on image path and message show.
		Tools.saveDrafe(pref, "7", null, "2", "好地方", null, "10", null, "西湖", "12", "30.25",
				"120.16", "xihu");
		// A draft of user "8" is saved as well, so the reads below prove that drafts are filtered
		// by user.
		Tools.saveDrafe(pref, "8", "1000", "0", "别人的", null, null, null, "灵隐", "3", "0", "0", "ly");
		ArrayList<DraftVo> drafts = Tools.readDraft(pref, "7");
		assertEquals(1, drafts.size());
		DraftVo draft = drafts.get(0);
		assertEquals("2", draft.getType());
		assertEquals("好地方", draft.getContent());
		assertEquals("10", draft.getStar());
		assertEquals("西湖", draft.getPoiName());
		assertEquals("12", draft.getLid());
		assertEquals("30.25", draft.getLat());
		assertEquals("xihu", draft.getCode());
		assertEquals("", draft.getImagePath());
		assertEquals("", draft.getMessage());

		// saving a draft opened from the draft box replaces it
		String dateLine = String.valueOf(draft.getDateLine());
		// Passing the dateLine read back from the stored draft makes the save replace that draft
		// rather than add one, so the count stays at 1.
		Tools.saveDrafe(pref, "7", dateLine, "2", "改过了", null, "8", null, "西湖", "12", "30.25",
				"120.16", "xihu");
		drafts = Tools.readDraft(pref, "7");
		assertEquals(1, drafts.size());
		assertEquals("改过了", drafts.get(0).getContent());

		// deleteDraft is given only a dateLine, not a user; it must remove user "7"'s draft while
		// user "8"'s draft survives.
		Tools.deleteDraft(pref, dateLine);
		assertEquals(0, Tools.readDraft(pref, "7").size());
		assertEquals(1, Tools.readDraft(pref, "8").size());
	}
}
