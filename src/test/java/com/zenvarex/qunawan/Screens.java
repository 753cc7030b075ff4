package com.zenvarex.qunawan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Test helper: runs the paused main looper while the screens' own threads talk to the stand-in,
 * and the steps many screens' tests share (a guest token, the stand-in's user, a position, lists).
 */
public class Screens {
	static final String API = "https://mobileapp.example/api/mobile/";
	/** 西湖 in the stand-in's data. */
	static final double LAT = 30.259, LNG = 120.13;

	/** Idles the main looper (and its clock) until cond holds; fails after 20 s. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** The next screen that activity starts, waiting for it. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** A guest token, as InitActivity gets one; without a token no request can go out (a network error). */
	static void guest() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("model", android.os.Build.MODEL);
		new QNWApplication().setToken(new HttpImpl().getUnLonginToken(new Handler(Looper.getMainLooper()),
				API + "base/notlogin", params));
	}

	/** Logs the stand-in's user (traveler) in through the app's own call, as LoginActivity keeps it. */
	public static UserVO login() throws Exception {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("username", "traveler");
		p.put("password", "secret123");
		UserVO user = new HttpImpl().loginVerify(new Handler(Looper.getMainLooper()), API + "base/login", p);
		new QNWApplication().setUserVo(user);
		new QNWApplication().setToken(user.getTokenKey());
		return user;
	}

	/** The device position (the application's address) and the place position the lists start from. */
	static void at(double lat, double lng) {
		AddressVO a = new AddressVO();
		a.setLat(lat);
		a.setLng(lng);
		a.setName("当前位置");
		a.setAddress("浙江省杭州市西湖区");
		new QNWApplication().setAddressVO(a);
		StorageVO.poiLat = lat;
		StorageVO.poiLng = lng;
		StorageVO.nearPoiName = null;
	}

	/** The list inside a screen's pull-to-refresh view. */
	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The rows a list shows; -1 before it has an adapter. */
	static int rows(ListView l) {
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}

	/** The list inside a screen's pull-to-refresh view, once it has rows. */
	static ListView listWithRows(Activity a, int id) throws Exception {
		final ListView l = list(a, id);
		waitFor(() -> rows(l) > 0);
		return l;
	}

	/** What a finger does to load the next page: pulls the pull-to-refresh view down from its top. */
	static void pull(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		float[][] steps = { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 140 },
				{ MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_UP, 500 } };
		for (float[] s : steps) {
			MotionEvent e = MotionEvent.obtain(t, t, (int) s[0], 240, s[1], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
