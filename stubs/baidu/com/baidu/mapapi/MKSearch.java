/*
 * Stand-in for Baidu's search service in the map SDK 1.x (no package registry serves it). Reverse
 * geocoding answers with the address (and its province and city) of the nearest place of
 * StandInPlaces; the listener is
 * called later on the main thread, as the SDK does.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint pt) {
		if (listener == null || pt == null) {
			return -1;
		}
		final MKSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				int i = StandInPlaces.nearest(pt.getLatitudeE6(), pt.getLongitudeE6(), StandInPlaces.ADDRESS_RADIUS);
				if (i < 0) {
					l.onGetAddrResult(null, 100);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.strAddr = (String) StandInPlaces.PLACES[i][1];
				// the address reads province, city, district...: 浙江省杭州市西湖区...
				int p = info.strAddr.indexOf('省') + 1;
				info.addressComponents = new MKGeocoderAddressComponent();
				info.addressComponents.province = info.strAddr.substring(0, p);
				info.addressComponents.city = info.strAddr.substring(p, info.strAddr.indexOf('市', p) + 1);
				l.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
