package com.zenvarex.qunawan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.zenvarex.qunawan.http.HttpImpl;
import com.zenvarex.qunawan.pull.lib.PullToRefreshListView;
import com.zenvarex.qunawan.vo.AddressVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.HashMap;

/** Steps the place-list tests share: a guest token from the stand-in and a position. */
final class PlacesTestSupport {
	/** 西湖 in the stand-in's data. */
	static final double LAT = 30.259, LNG = 120.13;

	private PlacesTestSupport() {
	}

	/** A guest token, as InitActivity gets one; without a token no request can go out (a network error). */
	static void guest() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uuid", "places-test");
		new QNWApplication().setToken(new HttpImpl().getUnLonginToken(new Handler(Looper.getMainLooper()),
				"http://mobileapp.example/api/mobile/base/notlogin", params));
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

	static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static int rows(ListView l) {
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount();
	}
}
