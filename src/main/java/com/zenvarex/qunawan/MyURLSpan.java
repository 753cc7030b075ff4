/*
 * A clickable text span that routes a link by its URL. A URL containing "poi/" stores the code
 * after the last "poi/" in StorageVO and opens PoiDetailActivity. A URL containing "album/" stores
 * the album id and posts message 87 to the given Handler.
 */
package com.zenvarex.qunawan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.zenvarex.qunawan.vo.StorageVO;

class MyURLSpan extends ClickableSpan {
	
	private String mUrl;
	
	private Context mContext;
	
	private Handler mHandler;
	
	MyURLSpan(String url, Context context, Handler handler) {
		mUrl = url;
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void onClick(View widget) {
		Log.d("MyURLSpan", "onClick>>>>>>>>>>>>>>>>>>>>>>>>mUrl:"+mUrl);
		int pos = mUrl.lastIndexOf("poi/");
		int albumPos = mUrl.lastIndexOf("album/");
		// "poi/" is checked first, so a URL containing both goes to the POI page. Example:
		// ".../poi/123" gives poicode "123".
		if (pos != -1) {
			StorageVO.fromDownload = false;
			StorageVO.poicode = mUrl.substring(pos + "poi/".length(), mUrl.length());
			Intent it = new Intent();
			it.setClass(mContext, PoiDetailActivity.class);
			mContext.startActivity(it);
		} else if (albumPos != -1) {
			StorageVO.specialId = mUrl.substring(albumPos + "album/".length(), mUrl.length());
			mHandler.sendEmptyMessage(87);
		}
	}

}
