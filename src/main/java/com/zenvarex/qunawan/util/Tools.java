package com.zenvarex.qunawan.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.vo.AuthorVO;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.DraftVo;
import com.zenvarex.qunawan.vo.ObjectVO;
import com.zenvarex.qunawan.vo.PlayVO;
import com.zenvarex.qunawan.vo.PtagVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.YouJiVo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the screens: toasts, the log file, animations, request signing, pictures,
 * and what is kept in SharedPreferences (search words, drafts, weibo bindings).
 */
public class Tools {
	private static final String TAG = "Tools";

	/** 日志文件 */
	private static final String LOG_FILE = Constants.KEY_APP_PATH + "log.txt";
	/** 动画时长(毫秒) */
	private static final int ANIM_DURATION = 300;

	/** Preference keys */
	private static final String PREF_NAME = "QuLvYou";
	private static final String KEY_UUID = "uuid";
	private static final String KEY_SEARCH = "search_history";
	private static final String KEY_DRAFTS = "drafts";
	private static final String KEY_SINA_AUTHOR = "sina_author_";
	private static final String KEY_TENCENT_AUTHOR = "tencent_author_";

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	/** 密码只能由字母、数字和下划线组成 */
	private static final Pattern PASSWORD = Pattern.compile("^\\w+$");

	/**
	 * Dialog callbacks: execute(int) gets the chosen item.
	 */
	public interface IExecuteAction {
		public void execute();

		public void execute(int item);
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends the text to the log file on the storage card; logcat gets it too.
	 */
	public static synchronized void writeLog(String text) {
		Log.d(TAG, "writeLog>>>>>>" + text);
		Writer writer = null;
		try {
			FileUtil.createSDDir(Constants.KEY_APP_PATH);
			writer = new OutputStreamWriter(new FileOutputStream(LOG_FILE, true), "UTF-8");
			writer.write(DateTime.getTimeString() + " " + text + "\r\n");
		} catch (IOException e) {
			Log.d(TAG, "writeLog failed>>>>>>" + e.getMessage());
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*------------------------------------ 动画 ------------------------------------*/

	/**
	 * Activity transition: {enter, exit}, for overridePendingTransition.
	 */
	public static int[] getActivityAnim() {
		return new int[] { R.anim.push_left_in, R.anim.push_left_out };
	}

	/**
	 * {show, hide}: the view grows out of / shrinks into its bottom-left corner.
	 */
	public static Animation[] getAnimLeftButtom() {
		return scaleAnims(0f, 1f);
	}

	/**
	 * {show, hide} from the top-right corner.
	 */
	public static Animation[] getAnimRightTop() {
		return scaleAnims(1f, 0f);
	}

	/**
	 * {show, hide} from the bottom-right corner.
	 */
	public static Animation[] getAnimRightButtom() {
		return scaleAnims(1f, 1f);
	}

	/**
	 * {show, hide}: the view unfolds downwards from its top edge, and folds back up.
	 */
	public static Animation[] getAnimTopToButtom() {
		Animation show = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		Animation hide = new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		show.setDuration(ANIM_DURATION);
		hide.setDuration(ANIM_DURATION);
		return new Animation[] { show, hide };
	}

	private static Animation[] scaleAnims(float pivotX, float pivotY) {
		Animation show = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, pivotY);
		Animation hide = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, pivotY);
		show.setDuration(ANIM_DURATION);
		hide.setDuration(ANIM_DURATION);
		return new Animation[] { show, hide };
	}

	/*------------------------------------ 网络 ------------------------------------*/

	/**
	 * The request sign: HMAC-SHA1 of data (UTF-8) under the key secret, as lower-case hex, which
	 * goes into the URL as it is. Empty when it cannot be made.
	 */
	public static String decodeToHMAC(String data, String secret) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
			byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>decodeToHMAC:" + e.getMessage());
			return "";
		}
	}

	/**
	 * This install's id: made once and kept in the preferences.
	 */
	public static synchronized String getUUID(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String uuid = pref.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			pref.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The device's first IPv4 address that is not loopback; "" when it has none.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis != null && nis.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nis.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>getLocalIpAddress:" + e.getMessage());
		}
		return "";
	}

	/**
	 * Great-circle distance in metres between two points given as longitude, latitude in
	 * degrees.
	 */
	public static double getGPSDistince(double lng1, double lat1, double lng2, double lat2) {
		double earthRadius = 6378137.0;
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat1 - radLat2;
		double dLng = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2) + Math.cos(radLat1)
				* Math.cos(radLat2) * Math.pow(Math.sin(dLng / 2), 2)));
		return s * earthRadius;
	}

	/*------------------------------------ 校验 ------------------------------------*/

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * Letters, digits and "_" only; the length is checked by the caller.
	 */
	public static boolean isPassWord(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/*------------------------------------ 图片 ------------------------------------*/

	/** 缩略图 */
	public static String replacePicUrl_C(String url) {
		return replacePicUrl(url, "_c");
	}

	/** 中图 */
	public static String replacePicUrl_M(String url) {
		return replacePicUrl(url, "_m");
	}

	/** 小中图 */
	public static String replacePicUrl_SM(String url) {
		return replacePicUrl(url, "_sm");
	}

	/**
	 * A picture comes in sizes that differ by a mark before the extension: "a.jpg" is the
	 * original, "a_c.jpg", "a_m.jpg" and "a_sm.jpg" the smaller ones. Any size mark already there
	 * is replaced.
	 */
	private static String replacePicUrl(String url, String mark) {
		if (CString.isNullOrEmpty(url)) {
			return url;
		}
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		if (dot <= slash) {
			dot = url.length();
		}
		String base = url.substring(0, dot);
		String ext = url.substring(dot);
		if (base.endsWith("_sm")) {
			base = base.substring(0, base.length() - 3);
		} else if (base.endsWith("_c") || base.endsWith("_m")) {
			base = base.substring(0, base.length() - 2);
		}
		return base + mark + ext;
	}

	/**
	 * Decode options for a picture of the given size in kilobytes: larger pictures are sampled
	 * down more.
	 */
	public static BitmapFactory.Options getOpts(int sizeKB) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (sizeKB > 1024) {
			opts.inSampleSize = 8;
		} else if (sizeKB > 512) {
			opts.inSampleSize = 4;
		} else if (sizeKB > 200) {
			opts.inSampleSize = 2;
		} else {
			opts.inSampleSize = 1;
		}
		return opts;
	}

	/**
	 * As getOpts, for a size in bytes (a file's length).
	 */
	public static BitmapFactory.Options getOpts2(long sizeBytes) {
		return getOpts((int) (sizeBytes / 1024));
	}

	/**
	 * The power-of-two sample size that keeps a decoded picture within maxNumOfPixels and its
	 * shorter side at least minSideLength; -1 leaves either limit out.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int sample = 1;
		if (maxNumOfPixels != -1) {
			sample = (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		}
		if (minSideLength != -1) {
			int bySide = (int) Math.floor(Math.min(w, h) / minSideLength);
			sample = Math.min(sample, Integer.highestOneBit(Math.max(bySide, 1)));
		}
		int result = 1;
		while (result < sample) {
			result <<= 1;
		}
		return result;
	}

	/**
	 * A cached picture: fileName in the image cache folder (Constants.KEY_ICON_PATH), sampled by
	 * its size when useOpts is set. Null when it is not there.
	 */
	public static Bitmap decodeFromPath(String fileName, boolean useOpts) {
		File file = new File(Constants.KEY_ICON_PATH + fileName);
		if (!file.exists()) {
			return null;
		}
		BitmapFactory.Options opts = useOpts ? getOpts2(file.length()) : null;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	/**
	 * A thumbnail of the picture at path, width x height: cut to fill it when crop is set, else
	 * scaled to fit inside it. Null when the file cannot be decoded.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int srcW = opts.outWidth;
		int srcH = opts.outHeight;
		double scaleW = (double) srcW / width;
		double scaleH = (double) srcH / height;
		double scale = crop ? Math.min(scaleW, scaleH) : Math.max(scaleW, scaleH);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = Math.max(1, (int) scale);
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null) {
			return null;
		}
		int outW = (int) Math.round(srcW / scale);
		int outH = (int) Math.round(srcH / scale);
		Bitmap scaled = Bitmap.createScaledBitmap(bm, Math.max(outW, 1), Math.max(outH, 1), true);
		if (scaled != bm) {
			bm.recycle();
		}
		if (!crop) {
			return scaled;
		}
		int x = Math.max(0, (scaled.getWidth() - width) / 2);
		int y = Math.max(0, (scaled.getHeight() - height) / 2);
		Bitmap cropped = Bitmap.createBitmap(scaled, x, y, Math.min(width, scaled.getWidth()),
				Math.min(height, scaled.getHeight()));
		if (cropped != scaled) {
			scaled.recycle();
		}
		return cropped;
	}

	/**
	 * len bytes of the file from offset; len -1 reads to the end. Null when the file cannot be
	 * read.
	 */
	public static byte[] readFromFile(String fileName, int offset, int len) {
		File file = new File(fileName);
		if (!file.isFile()) {
			return null;
		}
		if (len == -1) {
			len = (int) file.length() - offset;
		}
		if (offset < 0 || len < 0 || offset + len > file.length()) {
			return null;
		}
		byte[] bytes = new byte[len];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			in.skip(offset);
			int read = 0;
			while (read < len) {
				int n = in.read(bytes, read, len - read);
				if (n == -1) {
					return null;
				}
				read += n;
			}
			return bytes;
		} catch (IOException e) {
			writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>readFromFile:" + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*------------------------------------ 列表文字 ------------------------------------*/

	/**
	 * The tag names joined by spaces; "" for none.
	 */
	public static String getTags(ArrayList<ObjectVO> tags) {
		StringBuilder sb = new StringBuilder();
		if (tags != null) {
			for (ObjectVO tag : tags) {
				if (!CString.isNullOrEmpty(tag.getName())) {
					sb.append(sb.length() > 0 ? " " : "").append(tag.getName());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * As getTags, for a POI's ptags (a downloaded POI's detail).
	 */
	public static String getTags2(ArrayList<PtagVO> tags) {
		StringBuilder sb = new StringBuilder();
		if (tags != null) {
			for (PtagVO tag : tags) {
				if (!CString.isNullOrEmpty(tag.getName())) {
					sb.append(sb.length() > 0 ? " " : "").append(tag.getName());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The play (玩法) names joined by spaces; "" for none.
	 */
	public static String getPlay(ArrayList<PlayVO> plays) {
		StringBuilder sb = new StringBuilder();
		if (plays != null) {
			for (PlayVO play : plays) {
				if (!CString.isNullOrEmpty(play.getName())) {
					sb.append(sb.length() > 0 ? " " : "").append(play.getName());
				}
			}
		}
		return sb.toString();
	}

	/*------------------------------------ 短信/电话 ------------------------------------*/

	/**
	 * Opens the SMS editor with the text filled in; phone may be "" to let the user choose.
	 */
	public static void sendMsg(Context context, String phone, String text) {
		Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		it.putExtra("sms_body", text);
		context.startActivity(it);
	}

	/**
	 * Opens the dialer with the number.
	 */
	public static void callDial(Context context, String phone) {
		Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(it);
	}

	/*------------------------------------ 搜索记录 ------------------------------------*/

	/**
	 * Adds a keyword to the search history (newest first, each once) that fills the search
	 * boxes' completion.
	 */
	public static void saveSearchString(SharedPreferences pref, String keyword) {
		if (CString.isNullOrEmpty(keyword)) {
			return;
		}
		String[] old = getSearchString(pref);
		JSONArray array = new JSONArray();
		array.put(keyword);
		for (String s : old) {
			if (!s.equals(keyword)) {
				array.put(s);
			}
		}
		pref.edit().putString(KEY_SEARCH, array.toString()).commit();
	}

	public static String[] getSearchString(SharedPreferences pref) {
		JSONArray array = Parser.asJSONArray(pref.getString(KEY_SEARCH, "[]"));
		if (array == null) {
			return new String[0];
		}
		String[] words = new String[array.length()];
		for (int i = 0; i < words.length; i++) {
			words[i] = array.optString(i);
		}
		return words;
	}

	/*------------------------------------ 草稿 ------------------------------------*/

	/**
	 * Saves a draft of user uid. dateLine is the draft's id: null makes a new draft stamped with
	 * the current time; the id of a draft opened from the draft box replaces that draft.
	 * type: "0" 微博, "1" 签到, "2" 点评. message is the error text of a failed send (null for a
	 * draft the user kept).
	 */
	public static synchronized void saveDrafe(SharedPreferences pref, String uid,
			String dateLine, String type, String content, String imagePath, String star,
			String message, String poiName, String lid, String lat, String lng, String code) {
		try {
			long time = CString.isNullOrEmpty(dateLine) ? System.currentTimeMillis() : Long
					.parseLong(dateLine);
			JSONObject draft = new JSONObject();
			draft.put("uid", uid == null ? "" : uid);
			draft.put("dateLine", time);
			draft.put("type", type == null ? "" : type);
			draft.put("content", content == null ? "" : content);
			draft.put("imagePath", imagePath == null ? "" : imagePath);
			draft.put("star", star == null ? "" : star);
			draft.put("message", message == null ? "" : message);
			draft.put("poiName", poiName == null ? "" : poiName);
			draft.put("lid", lid == null ? "" : lid);
			draft.put("lat", lat == null ? "" : lat);
			draft.put("lng", lng == null ? "" : lng);
			draft.put("code", code == null ? "" : code);
			JSONArray array = new JSONArray();
			array.put(draft);
			JSONArray old = readDrafts(pref);
			for (int i = 0; i < old.length(); i++) {
				if (old.getJSONObject(i).optLong("dateLine") != time) {
					array.put(old.getJSONObject(i));
				}
			}
			pref.edit().putString(KEY_DRAFTS, array.toString()).commit();
		} catch (JSONException e) {
			writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>saveDrafe:" + e.getMessage());
		}
	}

	/**
	 * The drafts of user uid, newest first; empty when there are none.
	 */
	public static ArrayList<DraftVo> readDraft(SharedPreferences pref, String uid) {
		ArrayList<DraftVo> list = new ArrayList<DraftVo>();
		JSONArray array = readDrafts(pref);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null || !obj.optString("uid").equals(uid == null ? "" : uid)) {
				continue;
			}
			DraftVo vo = new DraftVo();
			vo.setDateLine(obj.optLong("dateLine"));
			vo.setType(obj.optString("type"));
			vo.setContent(obj.optString("content"));
			vo.setImagePath(obj.optString("imagePath"));
			vo.setStar(obj.optString("star"));
			vo.setMessage(obj.optString("message"));
			vo.setPoiName(obj.optString("poiName"));
			vo.setLid(obj.optString("lid"));
			vo.setLat(obj.optString("lat"));
			vo.setLng(obj.optString("lng"));
			vo.setCode(obj.optString("code"));
			list.add(vo);
		}
		return list;
	}

	/**
	 * Removes the draft whose dateLine is given.
	 */
	public static synchronized void deleteDraft(SharedPreferences pref, String dateLine) {
		JSONArray old = readDrafts(pref);
		JSONArray array = new JSONArray();
		for (int i = 0; i < old.length(); i++) {
			JSONObject obj = old.optJSONObject(i);
			if (obj != null && !String.valueOf(obj.optLong("dateLine")).equals(dateLine)) {
				array.put(obj);
			}
		}
		pref.edit().putString(KEY_DRAFTS, array.toString()).commit();
	}

	private static JSONArray readDrafts(SharedPreferences pref) {
		JSONArray array = Parser.asJSONArray(pref.getString(KEY_DRAFTS, "[]"));
		return array == null ? new JSONArray() : array;
	}

	/*------------------------------------ 微博绑定 ------------------------------------*/

	/**
	 * Keeps the Sina binding of the app user authorVO.getRoadquUid().
	 */
	public static void setSinaAuthor(SharedPreferences pref, AuthorVO authorVO) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("roadquUid", authorVO.getRoadquUid());
			obj.put("sinaAccessToken", authorVO.getSinaAccessToken());
			obj.put("sinaTokenSecret", authorVO.getSinaTokenSecret());
			obj.put("sinaExpiresIn", authorVO.getSinaExpiresIn());
			obj.put("sinaRemindIn", authorVO.getSinaRemindIn());
			obj.put("sinaBeginTime", authorVO.getSinaBeginTime());
			obj.put("sinaUid", authorVO.getSinaUid());
			pref.edit().putString(KEY_SINA_AUTHOR + authorVO.getRoadquUid(), obj.toString())
					.commit();
		} catch (JSONException e) {
			writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>setSinaAuthor:" + e.getMessage());
		}
	}

	/**
	 * The Sina binding of app user uid; null when that user has not bound Sina.
	 */
	public static AuthorVO getSinaAuthor(SharedPreferences pref, String uid) {
		String stored = pref.getString(KEY_SINA_AUTHOR + uid, null);
		JSONObject obj = stored == null ? null : Parser.asJSONObject(stored);
		if (obj == null) {
			return null;
		}
		AuthorVO vo = new AuthorVO();
		vo.setRoadquUid(optString(obj, "roadquUid"));
		vo.setSinaAccessToken(optString(obj, "sinaAccessToken"));
		vo.setSinaTokenSecret(optString(obj, "sinaTokenSecret"));
		vo.setSinaExpiresIn(optString(obj, "sinaExpiresIn"));
		vo.setSinaRemindIn(optString(obj, "sinaRemindIn"));
		vo.setSinaBeginTime(optString(obj, "sinaBeginTime"));
		vo.setSinaUid(optString(obj, "sinaUid"));
		return vo;
	}

	/**
	 * Keeps the Tencent binding of the app user authorVO.getRoadquUid().
	 */
	public static void setTencentAuthor(SharedPreferences pref, AuthorVO authorVO) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("roadquUid", authorVO.getRoadquUid());
			obj.put("tencent_oauth_verifier", authorVO.getTencent_oauth_verifier());
			obj.put("tencent_oauth_token", authorVO.getTencent_oauth_token());
			obj.put("tencent_oauth_token_secret", authorVO.getTencent_oauth_token_secret());
			obj.put("tencent_client_ip", authorVO.getTencent_client_ip());
			pref.edit().putString(KEY_TENCENT_AUTHOR + authorVO.getRoadquUid(), obj.toString())
					.commit();
		} catch (JSONException e) {
			writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>setTencentAuthor:" + e.getMessage());
		}
	}

	/**
	 * The Tencent binding of app user uid; null when that user has not bound Tencent.
	 */
	public static AuthorVO getTencentAuthor(SharedPreferences pref, String uid) {
		String stored = pref.getString(KEY_TENCENT_AUTHOR + uid, null);
		JSONObject obj = stored == null ? null : Parser.asJSONObject(stored);
		if (obj == null) {
			return null;
		}
		AuthorVO vo = new AuthorVO();
		vo.setRoadquUid(optString(obj, "roadquUid"));
		vo.setTencent_oauth_verifier(optString(obj, "tencent_oauth_verifier"));
		vo.setTencent_oauth_token(optString(obj, "tencent_oauth_token"));
		vo.setTencent_oauth_token_secret(optString(obj, "tencent_oauth_token_secret"));
		vo.setTencent_client_ip(optString(obj, "tencent_client_ip"));
		return vo;
	}

	/** A stored value, null when it was stored as null. */
	private static String optString(JSONObject obj, String name) {
		return obj.isNull(name) ? null : obj.optString(name);
	}

	/** The app's links (…/poi/<code>, …/album/<id>, …/lyq/<id>, …/journey/<id>, …/youhui/<id>) and their screens. */
	private static final String[] LINK_KEYS = { "poi/", "album/", "lyq/", "journey/", "youhui/" };
	private static final String[] LINK_SCREENS = { "PoiDetailActivity", "SpecialDetailActivity", "LYQDetailActivity",
			"YouJiDetailActivity", "CouponDetailActivity" };

	/**
	 * Opens the screen of an app link, handing its id on through StorageVO as that screen reads it;
	 * any other url opens in the browser.
	 */
	public static void redirect(String url, Context context) {
		Log.d(TAG, "redirect>>>>>>" + url);
		try {
			StorageVO.fromDownload = false;
			for (int i = 0; i < LINK_KEYS.length; i++) {
				int pos = url.lastIndexOf(LINK_KEYS[i]);
				if (pos == -1) {
					continue;
				}
				String id = url.substring(pos + LINK_KEYS[i].length());
				if (i == 0) {
					StorageVO.poicode = id;
				} else if (i == 1) {
					StorageVO.specialId = id;
				} else if (i == 2) {
					StorageVO.lyqId = id;
				} else if (i == 3) {
					StorageVO.YouJiVo = new YouJiVo();
					StorageVO.YouJiVo.setYid(id);
				} else {
					StorageVO.coupon = new CouponDetailVO();
					StorageVO.coupon.setId(Integer.parseInt(id));
				}
				context.startActivity(new Intent().setClassName(context, "com.zenvarex.qunawan." + LINK_SCREENS[i]));
				return;
			}
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>redirect:" + e.getMessage());
		}
	}

	/** A link in a city's text or a travel-circle item of a city. */
	public static void redirectByCity(String url, Context context) {
		redirect(url, context);
	}

	/** The text of a scanned QR code. */
	public static void redirectByZXing(String text, Context context) {
		redirect(text, context);
	}
}
