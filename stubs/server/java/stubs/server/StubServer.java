/*
 * Stand-in for the app's web service: every http(s)://<host>.example/api/mobile/... URL the app
 * calls, plus the calls the app makes to the sign-in services (Sina's api.weibo.com
 * 2/users/show.json and Tencent Weibo's OAuth 1 and api/user/info), which are answered plainly from
 * what the client sends. It is not the real service: it works on its own small data file
 * (stubs/server/data.json), keeps what is written in memory while it runs, serves one
 * placeholder picture for every picture the data names, gives uploads back (in every size the
 * app asks for) and serves a plain terms page (term.htm). The JVM reaches it through
 * -Djdk.net.hosts.file=stubs/server/hosts (every host name -> 127.0.0.1) and trusts its TLS
 * certificate through -Djavax.net.ssl.trustStore (made by keystore.sh).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer {
	static final String DIR = "stubs/server";
	static final String PIC_HOST = "http://mobileapp.travelapp.example";
	private static StubServer instance;

	/** Starts the stand-in once per JVM (the flag is a system property, so every class loader sees it). */
	public static synchronized void ensureStarted() {
		if (instance != null || System.getProperty("stubs.server.started") != null) {
			return;
		}
		try {
			StubServer s = new StubServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", s::serve);
			http.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			https.createContext("/", s::serve);
			https.setExecutor(Executors.newCachedThreadPool(StubServer::daemon));
			https.start();
			instance = s;
			System.setProperty("stubs.server.started", "true");
			// Android's URLConnection.getContent() hands a picture back as its stream; the JVM would
			// give java.desktop's image producer instead, so pictures are handed back as on Android.
			java.net.URLConnection.setContentHandlerFactory(mime -> !mime.startsWith("image/") ? null : new java.net.ContentHandler() {
				public Object getContent(java.net.URLConnection c) throws java.io.IOException {
					return c.getInputStream();
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException("stub server: " + e, e);
		}
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	}

	private static SSLContext tls() throws Exception {
		String path = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");
		char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---------------------------------------------------------------- state

	final JSONObject db;
	final byte[] placeholder;
	final Map<String, String> tokens = new HashMap<>(); // token -> uid, "" for a guest token
	final Map<String, Set<String>> wants = new HashMap<>(), gones = new HashMap<>(), favourites = new HashMap<>();
	final Map<String, Long> markedAt = new HashMap<>(); // "want|gone uid code" -> when the user marked the place
	final List<JSONObject> reports = new ArrayList<>(), subscriptions = new ArrayList<>(), orders = new ArrayList<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Map<String, String[]> oauth = new HashMap<>(); // Tencent token -> {secret, verifier, name}
	int seq = 1000;

	interface Route {
		Object handle(Req r) throws Exception;
	}

	/** A failure reply; for the paths in msgObject the text goes in data.msg, as their parsers read it. */
	static final class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	static final class Req {
		String path;
		final Map<String, String> p = new LinkedHashMap<>(); // a name sent twice keeps its first value
		final List<String[]> signed = new ArrayList<>(); // name, value as signed, in sent order
		final Map<String, byte[]> files = new LinkedHashMap<>();
		String uid; // the signed-in user, null for none or a guest
		boolean post;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int num(String k, int def) {
			try {
				return (int) Double.parseDouble(get(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		double dbl(String k) {
			try {
				return Double.parseDouble(get(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	/** The calls (as routes name them) that came in over plain http; tests check the app sends none so. */
	public static final Set<String> PLAIN_CALLS = java.util.concurrent.ConcurrentHashMap.newKeySet();
	final Map<String, Route> routes = new HashMap<>();
	final Set<String> needUser = new HashSet<>();
	final Set<String> msgObject = new HashSet<>();

	StubServer() throws Exception {
		String text = new String(Files.readAllBytes(new File(DIR, "data.json").toPath()), StandardCharsets.UTF_8);
		db = new JSONObject(text.replace("\"/pic/", "\"" + PIC_HOST + "/pic/"));
		placeholder = Files.readAllBytes(new File(DIR, "placeholder.png").toPath());
		for (JSONObject b : all("posts")) {
			seq = Math.max(seq, b.getInt("bid"));
		}
		routes();
	}

	// ---------------------------------------------------------------- HTTP

	void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/pages/user/term.htm")) {
				send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File(DIR, "term.htm").toPath()));
				return;
			}
			if (path.startsWith("/pic/") || path.startsWith("/upload/")) {
				// an upload answers under its sized names too (N_c.png, N_m.png, N_sm.png), as the app asks for them
				byte[] img = path.startsWith("/upload/") ? uploads.get(path.replaceFirst("_(c|m|sm)\\.png$", ".png")) : placeholder;
				send(ex, img == null ? 404 : 200, "image/png", img == null ? new byte[0] : img);
				return;
			}
			Req r = parse(ex);
			String key = path.replaceFirst("^/api/mobile/", "").replaceFirst("^(qunawan|app)/", "");
			Route route = routes.get(key);
			if (route == null) {
				send(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			r.path = key;
			if (!(ex instanceof com.sun.net.httpserver.HttpsExchange)) {
				PLAIN_CALLS.add(key);
			}
			Object reply;
			try {
				checkToken(r);
				if (needUser.contains(key) && r.uid == null) {
					throw new Fail("请先登录");
				}
				reply = route.handle(r);
			} catch (Fail f) {
				reply = new JSONObject().put("success", false).put("message", f.getMessage())
						.put("data", msgObject.contains(key) ? new JSONObject().put("msg", f.getMessage()) : f.getMessage());
			}
			if (reply instanceof String) {
				String s = (String) reply;
				send(ex, 200, s.startsWith("<") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** Query, url-encoded body or multipart body (HttpClient.postData) into params, in sent order. */
	static Req parse(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.post = "POST".equals(ex.getRequestMethod());
		pairs(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			multipart(r, body, type.substring(type.indexOf("boundary=") + 9));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			pairs(r, new String(body, StandardCharsets.ISO_8859_1));
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.startsWith("OAuth ")) {
			for (String kv : auth.substring(6).split(",")) {
				String[] a = kv.trim().split("=", 2);
				if (a.length == 2) {
					r.p.put(a[0], URLDecoder.decode(a[1].replace("\"", ""), "UTF-8"));
				}
			}
		}
		return r;
	}

	static void pairs(Req r, String raw) throws Exception {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String kv : raw.split("&")) {
			String[] a = kv.split("=", 2);
			String v = a.length > 1 ? a[1] : "";
			r.p.putIfAbsent(a[0], URLDecoder.decode(v, "UTF-8"));
			r.signed.add(new String[] {a[0], v});
		}
	}

	@SuppressWarnings("deprecation")
	static void multipart(Req r, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String name = between(headers, "name=\"", "\"");
			if (name == null) {
				continue;
			}
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				r.files.put(name, bytes);
			} else {
				// postData writes text fields with the platform charset and signs URLEncoder.encode(value)
				String v = new String(bytes, Charset.defaultCharset());
				r.p.putIfAbsent(name, v);
				r.signed.add(new String[] {name, URLEncoder.encode(v)});
			}
		}
	}

	static String between(String s, String a, String b) {
		int i = s.indexOf(a);
		if (i < 0) {
			return null;
		}
		int j = s.indexOf(b, i + a.length());
		return j < 0 ? null : s.substring(i + a.length(), j);
	}

	/**
	 * A request that carries a token must name a token this server handed out, and its sign must be
	 * HMAC-SHA1 (hex) of "name=encoded value|" for each other field in sent order, then "a_t=...|",
	 * keyed with "|^" + token + "^|" (the token as sent: URL-encoded in a query, raw in a form).
	 */
	void checkToken(Req r) throws Exception {
		String token = r.p.get("token");
		if (token == null || token.isEmpty()) {
			return;
		}
		String uid;
		synchronized (this) {
			uid = tokens.get(token);
		}
		if (uid == null) {
			throw new Fail("登录已失效，请重新登录");
		}
		StringBuilder data = new StringBuilder();
		String sentToken = token, at = "";
		for (String[] kv : r.signed) {
			if (kv[0].equalsIgnoreCase("token")) {
				sentToken = r.post ? token : kv[1];
			} else if (kv[0].equals("a_t")) {
				at = kv[1];
			} else if (!kv[0].equals("sign")) {
				data.append(kv[0]).append('=').append(kv[1]).append('|');
			}
		}
		data.append("a_t=").append(at).append('|');
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(("|^" + sentToken + "^|").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		if (at.isEmpty() || !hex.toString().equals(r.get("sign"))) {
			throw new Fail("签名错误");
		}
		r.uid = uid.isEmpty() ? null : uid;
	}

	// ---------------------------------------------------------------- helpers

	synchronized List<JSONObject> all(String name) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = db.optJSONArray(name);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	JSONObject find(String coll, String field, String value) throws Fail {
		for (JSONObject o : all(coll)) {
			if (o.optString(field).equals(value)) {
				return o;
			}
		}
		throw new Fail("没有找到相关数据");
	}

	static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("success", true).put("data", data);
	}

	/** One page (startpos, eachpage) of items, with count = all matches. */
	static JSONObject page(List<JSONObject> items, Req r) throws Exception {
		int start = Math.max(0, r.num("startpos", 0)), each = r.num("eachpage", 10);
		if (each <= 0) {
			each = 10;
		}
		JSONArray a = new JSONArray();
		for (int i = start; i < items.size() && i < start + each; i++) {
			a.put(items.get(i));
		}
		return ok(a).put("count", items.size());
	}

	static JSONObject copy(JSONObject o, String... keys) throws Exception {
		JSONObject c = new JSONObject();
		for (String k : keys.length == 0 ? names(o) : keys) {
			if (o.has(k)) {
				c.put(k, o.get(k));
			}
		}
		return c;
	}

	static String[] names(JSONObject o) {
		List<String> l = new ArrayList<>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			l.add(it.next());
		}
		return l.toArray(new String[0]);
	}

	static boolean has(JSONObject o, String keyword, String... fields) {
		if (keyword.isEmpty()) {
			return true;
		}
		for (String f : fields) {
			if (o.optString(f).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	static boolean inList(JSONArray a, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** True when any of the comma-separated ids is in the array (an empty list matches all). */
	static boolean anyIn(JSONArray a, String ids) {
		if (ids.isEmpty() || ids.equals("0") || ids.equals("null")) {
			return true;
		}
		for (String id : ids.split(",")) {
			if (inList(a, id.trim())) {
				return true;
			}
		}
		return false;
	}

	static double meters(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	/** With lat/lng: sets distKey on each item, keeps those within radius (0 = any), nearest first. */
	static List<JSONObject> near(List<JSONObject> items, Req r, String distKey) throws Exception {
		double lat = r.dbl("lat"), lng = r.dbl("lng"), radius = r.dbl("radius");
		if (lat == 0 && lng == 0) {
			return items;
		}
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : items) {
			double d = meters(lat, lng, o.optDouble("lat"), o.optDouble("lng"));
			if (radius <= 0 || d <= radius) {
				out.add(copy(o).put(distKey, d));
			}
		}
		out.sort(Comparator.comparingDouble(o -> o.optDouble(distKey)));
		return out;
	}

	synchronized Set<String> set(Map<String, Set<String>> m, String uid) {
		return m.computeIfAbsent(uid, k -> new HashSet<>());
	}

	JSONObject user(String uid) throws Fail {
		return find("users", "uid", uid);
	}

	synchronized String login(JSONObject u) throws Exception {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u.getString("uid"));
		return token;
	}

	JSONObject loginReply(JSONObject u) throws Exception {
		return ok(new JSONObject().put("token", login(u))
				.put("user", copy(u, "uid", "username", "nickname", "avatar", "sex", "description")));
	}

	synchronized JSONObject addUser(JSONObject u) throws Exception {
		u.put("uid", String.valueOf(all("users").size() + 1));
		db.getJSONArray("users").put(u);
		return u;
	}

	JSONObject poi(String field, String value) throws Fail {
		return find("pois", field, value);
	}

	/** A place as the list parsers read it, with want/gone for this user. */
	JSONObject poiItem(JSONObject p, Req r) throws Exception {
		JSONObject o = copy(p, "id", "lid", "code", "type", "avatar", "name", "lat", "lng", "geodist", "ishot", "isyouhui", "shortdesc", "dateline");
		String code = p.getString("code");
		o.put("iswant", r.uid != null && set(wants, r.uid).contains(code) ? 1 : 0);
		o.put("isgone", r.uid != null && set(gones, r.uid).contains(code) ? 1 : 0);
		JSONArray tags = new JSONArray();
		for (JSONObject t : all("ptags")) {
			if (inList(p.optJSONArray("ptagids"), t.optString("id"))) {
				tags.put(t);
			}
		}
		return o.put("ptags", tags);
	}

	List<JSONObject> poisByCodes(JSONArray codes, Req r) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; codes != null && i < codes.length(); i++) {
			l.add(poiItem(poi("code", codes.getString(i)), r));
		}
		return l;
	}

	List<JSONObject> posts(int typeid, String field, Object value) {
		List<JSONObject> l = new ArrayList<>();
		synchronized (this) {
			for (JSONObject b : all("posts")) {
				if ((typeid < 0 || b.optInt("typeid") == typeid) && (field == null || b.optString(field).equals(String.valueOf(value)))) {
					l.add(b);
				}
			}
		}
		l.sort(Comparator.comparingLong((JSONObject b) -> b.optLong("dateline")).thenComparingInt(b -> b.optInt("bid")).reversed());
		return l;
	}

	static JSONObject extdatas(JSONObject b) throws Exception {
		return new JSONObject().put("picture", new JSONArray().put(new JSONObject().put("type", "1").put("format", "png")
				.put("icon", b.getString("pic")).put("url", b.getString("pic")).put("desc", "")));
	}

	/** A post in the shape of getWeiboList / getPlayBlogList / getSignInList / getCommentList. */
	JSONObject postItem(JSONObject b) throws Exception {
		JSONObject u = user(b.getString("uid"));
		JSONObject o = copy(b, "bid", "uid", "lid", "content", "dateline", "srctype", "typeid", "star");
		o.put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar")).put("seq", b.optString("bid"))
				.put("comments", comments(b.getInt("bid")).size()).put("transmits", 0)
				.put("ispic", !b.optString("pic").isEmpty()).put("isaudio", false).put("isvideo", false);
		if (!b.optString("pic").isEmpty()) {
			o.put("extdatas", extdatas(b));
		}
		try {
			JSONObject p = poi("lid", b.optString("lid"));
			o.put("lname", p.getString("name")).put("code", p.getString("code")).put("name", p.getString("name"))
					.put("poiavatar", p.getString("avatar"));
		} catch (Fail noPlace) {
			o.put("lname", b.optString("city"));
		}
		return o;
	}

	List<JSONObject> postItems(List<JSONObject> posts) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : posts) {
			l.add(postItem(b));
		}
		return l;
	}

	synchronized List<JSONObject> comments(int bid) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : all("comments")) {
			if (c.optInt("bid") == bid) {
				l.add(c);
			}
		}
		return l;
	}

	String upload(Req r) {
		return upload(r, null);
	}

	/** Keeps the first file sent under /upload/name.png (a new name when null); "" when none came. */
	String upload(Req r, String name) {
		byte[] pic = r.files.isEmpty() ? null : r.files.values().iterator().next();
		if (pic == null || pic.length == 0) {
			return "";
		}
		synchronized (this) {
			String path = "/upload/" + (name != null ? name : String.valueOf(++seq)) + ".png";
			uploads.put(path, pic);
			return PIC_HOST + path;
		}
	}

	JSONObject coupon(JSONObject c, Req r) throws Exception {
		JSONObject o = copy(c, "id", "name", "title", "price", "discount", "originPrice", "image", "avatar", "lat", "lng",
				"address", "desc", "geodist", "coupondetail", "useinfo").put("code", c.optString("poicode")); // the app opens the shop by it
		return o.put("isfavorite", r.uid != null && set(favourites, r.uid).contains(c.optString("id")) ? 1 : 0);
	}

	List<JSONObject> coupons(List<JSONObject> list, Req r) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : list) {
			l.add(coupon(c, r));
		}
		return l;
	}

	List<JSONObject> notes(java.util.function.Predicate<JSONObject> keep) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject y : all("youji")) {
			if (keep.test(y)) {
				l.add(copy(y, "yid", "title", "img", "dateline", "author", "cityname", "desc", "lat", "lng", "geodist"));
			}
		}
		l.sort((a, b) -> Long.compare(b.optLong("dateline"), a.optLong("dateline")));
		return l;
	}

	JSONObject lyqDetail(JSONObject l, boolean withPlays) throws Exception {
		JSONObject o = copy(l, "id", "name", "desc", "besttime", "driver", "lat", "lng", "mapimg", "traffic", "avatarlist");
		JSONArray cats = new JSONArray();
		for (int i = 0; i < l.getJSONArray("cataloglist").length(); i++) {
			JSONObject c = l.getJSONArray("cataloglist").getJSONObject(i);
			cats.put(withPlays ? c : copy(c, "seq", "url", "name", "typeid"));
		}
		return o.put("cataloglist", cats);
	}

	List<JSONObject> lyqCoupons(String lyqid, Req r) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : all("coupons")) {
			if (inList(c.optJSONArray("lyqids"), lyqid)) {
				l.add(c);
			}
		}
		return coupons(l, r);
	}

	static long day(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** A date as millis (what DateTime.getTimeMillisByDate sends) or yyyy-MM-dd; def when blank. */
	static long date(String s, long def) throws Fail {
		if (s.isEmpty() || s.equals("0")) {
			return def;
		}
		try {
			return s.contains("-") ? new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime() : Long.parseLong(s);
		} catch (Exception e) {
			throw new Fail("日期有误");
		}
	}

	/** Orders already booked for one policy (room or ticket) on one day. */
	synchronized int booked(String policy, long day) {
		int n = 0;
		for (JSONObject o : orders) {
			if (o.optString("policy").equals(policy) && o.optLong("from") <= day && day < o.optLong("to")) {
				n += o.optInt("count");
			}
		}
		return n;
	}

	JSONObject[] ticket(String id) throws Fail {
		for (JSONObject p : all("pois")) {
			for (int i = 0; i < p.optJSONArray("tickets").length(); i++) {
				JSONObject t = p.optJSONArray("tickets").optJSONObject(i);
				if (t.optString("id").equals(id)) {
					return new JSONObject[] {p, t};
				}
			}
		}
		throw new Fail("没有该门票");
	}

	JSONObject[] room(String hotelid, String roomtypeid, String policyid) throws Fail {
		JSONObject h = find("hotels", "id", hotelid);
		for (int i = 0; i < h.optJSONArray("rooms").length(); i++) {
			JSONObject room = h.optJSONArray("rooms").optJSONObject(i);
			if (room.optString("roomTypeId").equals(roomtypeid) || room.optString("policyId").equals(policyid)) {
				return new JSONObject[] {h, room};
			}
		}
		throw new Fail("没有该房型");
	}

	synchronized String order(Req r, String policy, long from, long to, int count, int stock, double unit) throws Exception {
		if (count <= 0 || r.get("name").trim().isEmpty() || !r.get("mobile").matches("1\\d{10}")) {
			throw new Fail("预订信息有误 desc:请填写正确的人数、姓名和手机号");
		}
		for (long d = from; d < to; d += 86400000L) {
			if (booked(policy, d) + count > stock) {
				throw new Fail("库存不足 desc:所选日期已订满");
			}
		}
		String serial = "QNW" + new SimpleDateFormat("yyyyMMdd").format(from) + (++seq);
		orders.add(new JSONObject().put("serialId", serial).put("uid", r.uid).put("policy", policy).put("from", from).put("to", to)
				.put("count", count).put("total", unit * count * Math.max(1, (to - from) / 86400000L)).put("name", r.get("name"))
				.put("mobile", r.get("mobile")));
		return serial;
	}

	// ---------------------------------------------------------------- routes

	void route(String path, Route r) {
		routes.put(path, r);
	}

	void auth(String path, Route r) {
		routes.put(path, r);
		needUser.add(path);
	}

	void routes() {
		// --- accounts
		route("base/notlogin", r -> {
			synchronized (this) {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, "");
				return ok(new JSONObject().put("token", token));
			}
		});
		route("base/login", r -> {
			for (JSONObject u : all("users")) {
				boolean named = !r.get("username").isEmpty()
						&& (r.get("username").equals(u.optString("username")) || r.get("username").equals(u.optString("email")));
				if (named && r.get("password").equals(u.optString("password"))) {
					return loginReply(u);
				}
			}
			throw new Fail("用户名或密码错误");
		});
		route("base/register", r -> {
			String email = r.get("email").trim(), nick = r.get("nickname").trim(), pw = r.get("password");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || nick.isEmpty() || pw.length() < 6) {
				throw new Fail("请填写正确的邮箱、昵称和至少6位的密码");
			}
			synchronized (this) {
				for (JSONObject u : all("users")) {
					if (email.equalsIgnoreCase(u.optString("email")) || email.equals(u.optString("username"))) {
						throw new Fail("该邮箱已被注册");
					}
					if (nick.equals(u.optString("nickname"))) {
						throw new Fail("该昵称已被使用");
					}
				}
				return loginReply(addUser(new JSONObject().put("username", email).put("email", email).put("nickname", nick)
						.put("password", pw).put("avatar", "").put("sex", 0).put("description", "")));
			}
		});
		route("base/trdlogin", r -> {
			if (r.get("trdkey").isEmpty() || r.get("trdtoken").isEmpty()) {
				throw new Fail("第三方登录信息不完整");
			}
			String key = r.get("trdtype") + ":" + r.get("trdkey");
			synchronized (this) {
				for (JSONObject u : all("users")) {
					if (key.equals(u.optString("trdkey"))) {
						return loginReply(u);
					}
				}
				return loginReply(addUser(new JSONObject().put("trdkey", key).put("username", key).put("nickname", r.get("nickname"))
						.put("avatar", r.get("avatar")).put("sex", 0).put("description", "").put("password", UUID.randomUUID().toString())));
			}
		});
		route("base/recmdapps", r -> ok(new JSONArray(all("apps"))));
		route("version/currentandroid_qly", r -> ok(db.getJSONObject("version")));
		auth("account/setting", r -> {
			JSONObject u = user(r.uid);
			synchronized (this) {
				if (r.p.containsKey("nickname")) {
					u.put("nickname", r.get("nickname"));
				}
				if (r.p.containsKey("sex")) {
					u.put("sex", r.num("sex", 0));
				}
				if (r.p.containsKey("desc")) {
					u.put("description", r.get("desc"));
				}
				String pic = upload(r, "avatar-" + r.uid); // one address per user, as the app's avatar cache expects
				if (!pic.isEmpty()) {
					u.put("avatar", pic);
				}
			}
			return ok(copy(u, "uid", "nickname", "avatar", "sex", "description"));
		});
		auth("account/userinfo", r -> {
			String uid = r.get("id").isEmpty() ? r.uid : r.get("id");
			JSONObject u = user(uid);
			int pics = 0;
			for (JSONObject b : posts(-1, "uid", uid)) {
				pics += b.optString("pic").isEmpty() ? 0 : 1;
			}
			int favs = set(favourites, uid).size();
			return ok(copy(u, "uid", "nickname", "avatar", "sex", "description").put("subscribes", "0").put("funs", 0)
					.put("dianpingcount", posts(2, "uid", uid).size()).put("checkin", posts(1, "uid", uid).size())
					.put("blog", posts(0, "uid", uid).size()).put("picture", pics).put("messages", 0)
					.put("mentions", mentions(u).size()).put("ownerpois", 0).put("ask", 0).put("carshare", 0)
					.put("wantcount", set(wants, uid).size()).put("gonecount", set(gones, uid).size()).put("youhuicount", favs).put("code", 0));
		});
		Route wantGone = r -> {
			String kind = r.path.endsWith("wantlist") ? "want " : "gone ", uid = r.get("id").isEmpty() ? r.uid : r.get("id");
			Set<String> codes = set(r.path.endsWith("wantlist") ? wants : gones, uid);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : all("pois")) {
				if (codes.contains(p.getString("code"))) {
					l.add(poiItem(p, r).put("dateline", markedAt.get(kind + uid + " " + p.getString("code"))));
				}
			}
			return page(l, r);
		};
		auth("account/mywantlist", wantGone);
		auth("account/mygonelist", wantGone);
		auth("account/mydianpinglist", r -> page(postItems(posts(2, "uid", r.get("id").isEmpty() ? r.uid : r.get("id"))), r));
		auth("account/mycheckinlist", r -> page(postItems(posts(1, "uid", r.get("id").isEmpty() ? r.uid : r.get("id"))), r));
		auth("account/myphotolist", r -> {
			int minid = r.num("minid", 0), each = r.num("eachpage", 10), picseq = r.num("picseq", 0);
			JSONArray a = new JSONArray();
			int last = minid;
			for (JSONObject b : posts(-1, "uid", r.get("id").isEmpty() ? r.uid : r.get("id"))) {
				if (!b.optString("pic").isEmpty() && (minid == 0 || b.getInt("bid") < minid) && a.length() < each) {
					a.put(new JSONObject().put("id", b.getInt("bid")).put("url", b.getString("pic")).put("desc", b.optString("content")));
					last = b.getInt("bid");
				}
			}
			return ok(a).put("minid", last).put("picseq", picseq + a.length());
		});

		// --- posts, check-ins, comments
		auth("blog/sendblog", r -> {
			if (r.get("content").trim().isEmpty() && r.files.isEmpty()) {
				throw new Fail("内容不能为空");
			}
			int typeid = r.num(r.p.containsKey("typeid") ? "typeid" : "type", 0);
			JSONObject b = new JSONObject().put("uid", r.uid).put("lid", r.num("lid", 0)).put("typeid", typeid)
					.put("content", r.get("content")).put("pic", upload(r)).put("dateline", System.currentTimeMillis())
					.put("srctype", r.get("srctype")).put("lat", r.dbl("lat")).put("lng", r.dbl("lng")).put("city", r.get("city"))
					.put("star", r.dbl("star")).put("playid", r.num("playid", 0));
			synchronized (this) {
				b.put("bid", ++seq);
				db.getJSONArray("posts").put(b);
			}
			return ok(new JSONObject().put("bid", b.getInt("bid")));
		});
		route("blog/bloglist", r -> page(postItems(posts(-1, null, null)), r));
		auth("blog/mentionlist", r -> page(postItems(mentions(user(r.uid))), r));
		route("area/poibloglist", r -> page(postItems(posts(-1, "lid", r.get("id"))), r));
		route("poi/playbloglist", r -> page(postItems(posts(-1, "playid", r.get("id"))), r));
		route("poi/checkinlist", r -> page(postItems(posts(1, "lid", poi("code", r.get("code")).getInt("lid"))), r));
		route("poi/poidianpinglist", r -> page(postItems(posts(2, "lid", poi("code", r.get("code")).getInt("lid"))), r));
		route("blog/commentlist", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : comments(r.num("id", -1))) {
				JSONObject u = user(c.getString("uid"));
				l.add(copy(c).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar")));
			}
			return page(l, r);
		});
		auth("blog/comment", r -> {
			if (posts(-1, "bid", r.get("id")).isEmpty()) {
				throw new Fail("该动态不存在");
			}
			if (r.get("content").trim().isEmpty()) {
				throw new Fail("评论内容不能为空");
			}
			synchronized (this) {
				db.getJSONArray("comments").put(new JSONObject().put("cid", ++seq).put("bid", r.num("id", 0)).put("uid", r.uid)
						.put("comment", r.get("content")).put("dateline", System.currentTimeMillis()).put("srctype", "4"));
			}
			return ok(new JSONObject().put("cid", seq));
		});

		// --- places
		Route search = r -> {
			String name = r.get("name"), city = r.get("cityid"), charge = r.get("bycharge"), mood = r.get("moodid");
			String tags = r.get("ptagids").isEmpty() ? r.get("featureids") : r.get("ptagids");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : all("pois")) {
				boolean byCharge = charge.isEmpty() || charge.equals("0") || (charge.equals("3") ? p.optInt("isyouhui") == 1
						: p.optString("charge").equals(charge));
				if (has(p, name, "name", "shortdesc", "cityname") && (city.isEmpty() || city.equals("0") || city.equals(p.optString("cityid")))
						&& anyIn(p.optJSONArray("ptagids"), tags) && byCharge
						&& (mood.isEmpty() || mood.equals("0") || inList(p.optJSONArray("moodids"), mood))) {
					l.add(p);
				}
			}
			List<JSONObject> items = new ArrayList<>();
			for (JSONObject p : near(l, r, "geodist")) {
				items.add(poiItem(p, r));
			}
			JSONArray cities = new JSONArray();
			for (JSONObject c : all("cities")) {
				cities.put(copy(c, "id", "name"));
			}
			return page(items, r).put("filter", new JSONObject().put("city", cities).put("feature", new JSONArray(all("ptags"))));
		};
		route("poi/search", search);
		route("poi/nearbyptagfilter", r -> ok(new JSONArray(all("ptags"))));
		route("poi/poithemeslist", r -> ok(new JSONArray(all("themes"))));
		route("poi/catalog", r -> ok(new JSONArray(all("themes"))));
		route("poi/detail", r -> {
			JSONObject p = poi("code", r.get("code"));
			JSONObject o = copy(p);
			for (String k : new String[] {"ptagids", "moodids", "hot", "tickets", "charge", "cityid"}) {
				o.remove(k);
			}
			o.put("ptags", poiItem(p, r).get("ptags")).put("iswant", poiItem(p, r).get("iswant")).put("isgone", poiItem(p, r).get("isgone"))
					.put("isdianping", r.uid != null && !posts(2, "lid", p.getInt("lid")).stream()
							.filter(b -> r.uid.equals(b.optString("uid"))).findAny().isEmpty() ? 1 : 0);
			return ok(o);
		});
		Route mark = r -> {
			JSONObject p = poi("lid", r.get("lid"));
			Set<String> s = set(r.path.endsWith("want") ? wants : gones, r.uid);
			synchronized (this) {
				s.add(p.getString("code"));
				markedAt.put((r.path.endsWith("want") ? "want " : "gone ") + r.uid + " " + p.getString("code"), System.currentTimeMillis());
			}
			return ok("");
		};
		auth("poi/want", mark);
		auth("poi/gone", mark);
		route("poi/youjilist", r -> {
			String code = r.get("code"), city = r.get("cityid");
			return page(notes(y -> (code.isEmpty() || inList(y.optJSONArray("codes"), code)) && (city.isEmpty() || city.equals(y.optString("cityid")))), r);
		});
		route("poi/youjisearch", r -> page(notes(y -> has(y, r.get("name"), "title", "desc", "cityname", "content")), r));
		route("poi/youji", r -> {
			JSONObject y = find("youji", "yid", r.get("yid"));
			int imgs = y.getString("content").split("<img", -1).length - 1;
			return ok(copy(y, "author", "comments", "content", "dateline", "title", "views").put("id", y.getString("yid"))
					.put("imgcount", String.valueOf(imgs)).put("poilist", new JSONArray(poisByCodes(y.optJSONArray("codes"), r))));
		});
		route("poi/download", r -> {
			JSONObject p = poi("code", r.get("code"));
			JSONObject detail = (JSONObject) ((JSONObject) routes.get("poi/detail").handle(r)).get("data");
			return ok(new JSONObject().put("detail", detail)
					.put("youjilist", new JSONArray(notes(y -> inList(y.optJSONArray("codes"), r.get("code")))))
					.put("dianpinglist", new JSONArray(postItems(posts(2, "lid", p.getInt("lid"))))));
		});
		route("book/ticketlist", r -> ok(poi("code", r.get("code")).getJSONArray("tickets")));
		route("location/searchpoi", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : all("pois")) {
				if (has(p, r.get("name"), "name", "address") && (r.get("cityid").isEmpty() || r.get("cityid").equals("0") || r.get("cityid").equals(p.optString("cityid")))) {
					l.add(copy(p, "id", "lid", "lat", "lng", "name", "description"));
				}
			}
			return page(near(l, r, "geodist"), r);
		});

		// --- tours, albums, hot lists
		route("tour/seasonfunplacelist", r -> {
			String mtid = r.get("mtid");
			if (!r.get("issue").isEmpty()) {
				find("hotthemes", "issue", r.get("issue"));
			}
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject p : all("pois")) {
				if (inList(p.optJSONArray("hot"), mtid)) {
					l.add(new JSONObject().put("id", p.getInt("id")).put("title", p.getString("name")).put("code", p.getString("code"))
							.put("desc", p.getString("shortdesc")).put("img", p.getString("avatar")));
				}
			}
			return page(l, r);
		});
		route("tour/albumsearch", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject a : all("albums")) {
				if (has(a, r.get("name"), "name", "content")) {
					l.add(copy(a, "id", "name", "avatar", "content").put("url", "http://www.travelapp.example/album/" + a.getString("url")));
				}
			}
			return page(l, r);
		});
		route("tour/album", r -> {
			JSONObject a = find("albums", "url", r.get("url"));
			return ok(copy(a, "title", "content").put("poilist", new JSONArray(poisByCodes(a.optJSONArray("codes"), r))));
		});
		route("tour/activitydetail", r -> ok(find("lines", "id", r.get("activityid"))));
		route("tour/hotimage", r -> page(all("hotimages"), r));
		route("tour/hotthemelist", r -> page(all("hotthemes"), r));
		route("tour/hotseason", r -> page(all("hotseasons"), r));
		msgObject.addAll(Arrays.asList("tour/hotimage", "tour/hotthemelist", "tour/hotseason"));

		// --- cities
		Route cities = r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : all("cities")) {
				boolean keep = r.path.equals("city/hotcity") ? c.optInt("ishot") == 1 : r.get("pid").isEmpty() || r.get("pid").equals(c.optString("pid"));
				if (keep) {
					JSONObject o = copy(c, "id", "name", "avatar", "lid", "lname", "lat", "lng", "seq", "hasdetail");
					if (r.get("hascount").equals("true") || r.path.equals("city/hotcity")) {
						int n = 0;
						for (JSONObject p : all("pois")) {
							n += p.optInt("cityid") == c.optInt("id") ? posts(1, "lid", p.getInt("lid")).size() : 0;
						}
						o.put("singincount", n);
					}
					l.add(o);
				}
			}
			return r.path.equals("city/list") ? page(l, r) : ok(new JSONArray(l)).put("count", l.size());
		};
		route("city/hotcity", cities);
		route("city/list", cities);
		route("city/provincelist", r -> ok(new JSONArray(all("areas"))).put("count", all("areas").size()));
		route("city/base", r -> {
			JSONObject c = find("cities", "id", r.get("cityid"));
			return ok(copy(c, "desc", "summary", "lat", "lng", "trafficmap", "haslyq", "avatarlist").put("cityid", c.getString("id"))
					.put("cityname", c.getString("name")));
		});
		route("city/food", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject f : all("foods")) {
				if (f.optString("cityid").equals(r.get("cityid"))) {
					l.add(f);
				}
			}
			return page(l, r);
		});
		route("city/gonglue", r -> page(notes(y -> y.optString("cityid").equals(r.get("cityid"))), r));

		// --- coupons
		route("coupon/filterlist", r -> {
			JSONArray cities2 = new JSONArray();
			for (JSONObject c : all("cities")) {
				cities2.put(copy(c, "id", "name"));
			}
			return ok(new JSONObject().put("class", new JSONArray(all("couponclasses"))).put("city", cities2));
		});
		route("coupon/keywordlist", r -> ok(new JSONArray(all("couponkeywords"))));
		route("coupon/search", r -> {
			String cls = r.get("classid"), city = r.get("cityid");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : all("coupons")) {
				if (has(c, r.get("name"), "name", "desc", "address") && (cls.isEmpty() || cls.equals("0") || cls.equals(c.optString("classid")))
						&& (city.isEmpty() || city.equals("0") || city.equals(c.optString("cityid")))) {
					l.add(c);
				}
			}
			return page(coupons(near(l, r, "geodist"), r), r);
		});
		route("coupon/poicoupon", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : all("coupons")) {
				if (c.optString("poicode").equals(r.get("code"))) {
					l.add(c);
				}
			}
			return page(coupons(l, r), r);
		});
		route("coupon/detail", r -> ok(coupon(find("coupons", "id", r.get("id")), r)));
		Route fav = r -> {
			find("coupons", "id", r.get("id"));
			Set<String> s = set(favourites, r.uid);
			synchronized (this) {
				if (r.path.endsWith("addfavorite") ? !s.add(r.get("id")) : !s.remove(r.get("id"))) {
					throw new Fail(r.path.endsWith("addfavorite") ? "已经收藏过了" : "没有收藏该优惠");
				}
			}
			return ok("");
		};
		auth("coupon/addfavorite", fav);
		auth("coupon/delfavorite", fav);
		auth("coupon/favoritelist", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject c : all("coupons")) {
				if (set(favourites, r.uid).contains(c.optString("id"))) {
					l.add(c);
				}
			}
			return page(coupons(l, r), r);
		});
		route("coupon/errortypelist", r -> ok(new JSONArray(all("errortypes"))));
		route("coupon/submiterror", r -> {
			find("coupons", "id", r.get("couponid"));
			if (r.get("errorids").isEmpty() && r.get("desc").trim().isEmpty()) {
				throw new Fail("请选择错误类型或填写说明");
			}
			for (String id : r.get("errorids").split(",")) {
				if (!id.isEmpty()) {
					find("errortypes", "id", id.trim());
				}
			}
			synchronized (this) {
				JSONObject report = new JSONObject(r.p);
				report.remove("token");
				reports.add(report.put("uid", String.valueOf(r.uid)).put("pic", upload(r)));
			}
			return ok("");
		});

		// --- travel circles
		route("lyq/lyqlist", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject q : all("lyq")) {
				if (r.get("cityid").isEmpty() || q.optString("cityid").equals(r.get("cityid"))) {
					l.add(copy(q, "id", "name", "avatar", "content").put("url", "http://www.travelapp.example/lyq/" + q.getString("id")));
				}
			}
			return page(l, r);
		});
		route("lyq/base", r -> ok(lyqDetail(find("lyq", "id", r.get("id")), false)));
		route("lyq/playlist", r -> {
			List<JSONObject> l = new ArrayList<>();
			JSONArray cats = find("lyq", "id", r.get("id")).getJSONArray("cataloglist");
			for (int i = 0; i < cats.length(); i++) {
				if (cats.getJSONObject(i).optString("typeid").equals("1")) {
					JSONArray d = cats.getJSONObject(i).getJSONArray("detaillist");
					for (int j = 0; j < d.length(); j++) {
						l.add(copy(d.getJSONObject(j), "title", "code", "desc", "url", "targeturl"));
					}
				}
			}
			return page(l, r);
		});
		route("lyq/catalogdetail", r -> {
			JSONArray cats = find("lyq", "id", r.get("id")).getJSONArray("cataloglist");
			for (int i = 0; i < cats.length(); i++) {
				if (cats.getJSONObject(i).optString("seq").equals(r.get("seq"))) {
					JSONArray d = cats.getJSONObject(i).getJSONArray("detaillist");
					return ok(d).put("count", d.length());
				}
			}
			throw new Fail("没有该目录");
		});
		route("lyq/couponlist", r -> page(lyqCoupons(find("lyq", "id", r.get("id")).getString("id"), r), r));
		route("lyq/download", r -> {
			JSONObject q = find("lyq", "id", r.get("id"));
			return ok(new JSONObject().put("lyq", lyqDetail(q, true)).put("couponlist", new JSONArray(lyqCoupons(q.getString("id"), r))));
		});
		auth("lyq/subscribe", r -> {
			find("lyq", "id", r.get("id"));
			if (r.get("name").trim().isEmpty() || r.get("address").trim().isEmpty() || !r.get("phone").matches("[0-9-]{7,}")) {
				throw new Fail("请填写姓名、地址和正确的电话");
			}
			synchronized (this) {
				subscriptions.add(new JSONObject().put("uid", r.uid).put("id", r.get("id")).put("name", r.get("name"))
						.put("address", r.get("address")).put("phone", r.get("phone")).put("pic", upload(r)));
			}
			return ok("").put("message", "提交成功");
		});

		// --- travel notes
		route("travelnotes/alltravelnoteslist", r -> page(notes(y -> true), r));
		route("travelnotes/radiustravelnoteslist", r -> page(near(notes(y -> true), r, "geodist"), r));
		route("travelnotes/typetravelnoteslist", r -> page(notes(y -> r.get("hottypeid").isEmpty() || y.optString("hottypeid").equals(r.get("hottypeid"))), r));
		msgObject.addAll(Arrays.asList("travelnotes/alltravelnoteslist", "travelnotes/radiustravelnoteslist", "travelnotes/typetravelnoteslist"));

		// --- booking
		route("book2/hotellist", r -> {
			String kw = r.get("keyword");
			if (kw.contains("%")) {
				kw = URLDecoder.decode(kw, "UTF-8"); // HotelListActivity encodes the keyword once more
			}
			String[] range = r.get("pricerange").split("[-,~]");
			double lo = range.length > 1 && !range[0].isEmpty() ? Double.parseDouble(range[0]) : 0;
			double hi = range.length > 1 && !range[1].isEmpty() ? Double.parseDouble(range[1]) : Double.MAX_VALUE;
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject h : all("hotels")) {
				double low = Double.MAX_VALUE, high = 0;
				for (int i = 0; i < h.getJSONArray("rooms").length(); i++) {
					double p = h.getJSONArray("rooms").getJSONObject(i).getDouble("avgPrice");
					low = Math.min(low, p);
					high = Math.max(high, p);
				}
				if (has(h, kw, "name", "address", "cityname") && high >= lo && low <= hi) {
					l.add(copy(h, "id", "name", "address", "icon", "lat", "lng").put("lowestPrice", String.valueOf((int) low))
							.put("highestPrice", String.valueOf((int) high)));
				}
			}
			return page(near(l, r, "distance"), r);
		});
		route("book2/hoteldetail", r -> {
			JSONObject h = find("hotels", "id", r.get("hotelid"));
			long from = day(date(r.get("comedate"), System.currentTimeMillis())), to = day(date(r.get("leavedate"), from + 86400000L));
			JSONArray rooms = new JSONArray();
			for (int i = 0; i < h.getJSONArray("rooms").length(); i++) {
				JSONObject room = h.getJSONArray("rooms").getJSONObject(i);
				boolean free = true;
				for (long d = from; d < Math.max(to, from + 1); d += 86400000L) {
					free &= booked(room.getString("policyId"), d) < room.getInt("stock");
				}
				if (free) {
					rooms.put(room);
				}
			}
			return ok(copy(h, "name", "grade", "image", "intro", "buynotice", "address", "lat", "lng", "cityname").put("roomlist", rooms));
		});
		auth("book2/hotelorder", r -> {
			JSONObject[] hr = room(r.get("hotelid"), r.get("roomtypeid"), r.get("policyid"));
			long from = day(date(r.get("comedate"), 0)), to = day(date(r.get("leavedate"), 0));
			if (from < day(System.currentTimeMillis()) || to <= from) {
				throw new Fail("日期有误 desc:离店日期须晚于入住日期");
			}
			return ok(new JSONObject().put("serialId", order(r, hr[1].getString("policyId"), from, to, r.num("rooms", 0),
					hr[1].getInt("stock"), hr[1].getDouble("avgPrice"))));
		});
		auth("book2/submitorder", r -> {
			JSONObject[] pt = ticket(r.get("ticketid"));
			JSONObject t = pt[1];
			if (!pt[0].optString("code").equals(r.get("sceneryid"))) {
				throw new Fail("没有该门票 desc:门票不属于该景点");
			}
			long from = day(date(r.get("traveltime"), 0));
			int n = r.num("ticketnum", 0);
			if (from < day(System.currentTimeMillis())) {
				throw new Fail("日期有误 desc:请选择今天以后的日期");
			}
			if (n < t.optInt("minT") || n > t.optInt("maxT")) {
				throw new Fail("张数有误 desc:每单" + t.optString("minT") + "-" + t.optString("maxT") + "张");
			}
			return ok(new JSONObject().put("serialId", order(r, t.getString("id"), from, from + 86400000L, n, t.getInt("stock"), t.getDouble("price"))));
		});
		route("book2/dateprices", r -> {
			JSONObject t = ticket(r.get("ticketid").isEmpty() ? r.get("policyid") : r.get("ticketid"))[1];
			long from = Math.max(day(System.currentTimeMillis()), day(date(r.get("startdate"), 0))), to = day(date(r.get("enddate"), from + 30 * 86400000L));
			JSONArray a = new JSONArray();
			for (long d = from; d <= to; d += 86400000L) {
				a.put(new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(d)).put("tcPrice", t.getString("price"))
						.put("cash", t.getString("originPrice")).put("stock", String.valueOf(t.getInt("stock") - booked(t.getString("id"), d)))
						.put("minT", t.getString("minT")).put("maxT", t.getString("maxT")).put("pMode", "0").put("policyId", t.getString("id"))
						.put("policyName", t.getString("policyName")).put("remark", t.getString("tips")));
			}
			return ok(a).put("count", a.length());
		});
		msgObject.addAll(Arrays.asList("book2/hotellist", "book2/hotelorder", "book2/submitorder", "book2/dateprices"));

		// --- sign-in services: Sina users/show, Tencent Weibo OAuth 1 and user info
		route("/2/users/show.json", r -> {
			// Any non-empty access_token passes here, and the profile is made up from the uid that
			// was sent. Sina's users/show, by contrast, checks the token and answers with the
			// account's stored name, picture and gender.
			if (r.get("access_token").isEmpty() || r.get("uid").isEmpty()) {
				return new JSONObject().put("error", "invalid_access_token").put("error_code", 21332);
			}
			return new JSONObject().put("id", r.get("uid")).put("screen_name", "微博用户" + r.get("uid"))
					.put("profile_image_url", PIC_HOST + "/pic/sina-" + r.get("uid") + ".png").put("gender", "m");
		});
		// The consumer key and oauth_signature in the Authorization header are read into the
		// params but never checked. An OAuth 1 provider rejects a request-token call whose
		// signature does not verify with the consumer secret.
		route("/cgi-bin/request_token", r -> {
			String token = UUID.randomUUID().toString().replace("-", ""), secret = UUID.randomUUID().toString().replace("-", "");
			synchronized (this) {
				oauth.put(token, new String[] {secret, null, r.get("oauth_callback")});
			}
			return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true";
		});
		// A verifier is issued as soon as this page is fetched, and the browser is sent straight
		// on to the callback. Tencent's authorize step first has the user sign in and approve the
		// app before any verifier is given.
		route("/cgi-bin/authorize", r -> {
			String[] t;
			synchronized (this) {
				t = oauth.get(r.get("oauth_token"));
				if (t == null) {
					return "<html><body>oauth_token无效</body></html>";
				}
				t[1] = String.valueOf(100000 + (++seq));
			}
			String back = t[2] == null || t[2].isEmpty() ? "null" : t[2];
			String to = back + (back.contains("?") ? "&" : "?") + "oauth_token=" + r.get("oauth_token") + "&oauth_verifier=" + t[1];
			return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + to + "\"></head><body><a href=\"" + to + "\">授权</a></body></html>";
		});
		// Only the request token and its verifier are compared here. The signature made with the
		// request token secret is not checked, unlike an OAuth 1 provider, which verifies it
		// before handing out an access token.
		route("/cgi-bin/access_token", r -> {
			synchronized (this) {
				String[] t = oauth.remove(r.get("oauth_token"));
				if (t == null || t[1] == null || !t[1].equals(r.get("oauth_verifier"))) {
					return "error=invalid_verifier";
				}
				String token = UUID.randomUUID().toString().replace("-", ""), secret = UUID.randomUUID().toString().replace("-", "");
				oauth.put(token, new String[] {secret, "access", "qq" + t[1]});
				return "oauth_token=" + token + "&oauth_token_secret=" + secret + "&name=qq" + t[1];
			}
		});
		// Any access token this server issued is accepted without checking oauth_signature.
		// Tencent's api/user/info verifies the request's signature before it answers.
		route("/api/user/info", r -> {
			String[] t;
			synchronized (this) {
				t = oauth.get(r.get("oauth_token"));
			}
			if (t == null || !"access".equals(t[1])) {
				return new JSONObject().put("ret", 3).put("msg", "check sign error").put("errcode", 4);
			}
			return new JSONObject().put("ret", 0).put("msg", "ok").put("data", new JSONObject().put("openid", r.get("oauth_token"))
					.put("name", t[2]).put("nick", "腾讯用户" + t[2]).put("head", PIC_HOST + "/pic/qq-" + t[2]).put("sex", 1));
		});
	}

	List<JSONObject> mentions(JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject b : posts(-1, null, null)) {
			if (b.optString("content").contains("@" + u.optString("nickname"))) {
				l.add(b);
			}
		}
		return l;
	}
}
