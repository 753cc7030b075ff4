package com.zenvarex.qunawan;

import android.os.Handler;
import android.os.Looper;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshBase;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.vo.CouponDetailVO;
import com.zenvarex.qunawan.vo.StorageVO;
import com.zenvarex.qunawan.vo.UserVO;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.robolectric.shadows.ShadowToast;

/** Steps the coupon and travel-circle tests share: the stand-in's user, a coupon to open, a pull for the next page. */
final class CouponsTestSupport {
	static final String API = "http://mobileapp.example/api/mobile/";
	private static UserVO user;

	private CouponsTestSupport() {
	}

	/** A guest (no user) with a guest token, no offline record in hand. */
	static void guestStart() throws Exception {
		PlacesTestSupport.guest();
		new QNWApplication().setUserVo(null);
		StorageVO.fromDownload = false;
		StorageVO.screenWidth = 480;
		StorageVO.screenHight = 800;
	}

	/** Logs the stand-in's user in through the app's own call, as LoginActivity keeps it. */
	static UserVO login() throws Exception {
		if (user == null) {
			HashMap<String, String> p = new HashMap<String, String>();
			p.put("username", "traveler");
			p.put("password", "secret123");
			user = new HttpImpl().loginVerify(new Handler(Looper.getMainLooper()), API + "base/login", p);
		}
		new QNWApplication().setUserVo(user);
		new QNWApplication().setToken(user.getTokenKey());
		return user;
	}

	static CouponDetailVO coupon(int id) {
		CouponDetailVO vo = new CouponDetailVO();
		vo.setId(id);
		return vo;
	}

	/** What a pull past the list's end does: the screen's refresh listener runs. */
	static void pull(PullToRefreshListView v) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener) f.get(v)).onRefresh();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
