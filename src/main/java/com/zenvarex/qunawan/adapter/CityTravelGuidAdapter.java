/*
 * Binds CityTravelGuidVO rows to recycled item views and starts a lazy picture load for each row,
 * which must match the view's tag to be shown.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.CityTravelGuidVO;

import java.util.ArrayList;

/**
 * List adapter for a city's travel guides (city_travel_guid_item): lazily loaded picture, title
 * and summary.
 */
public class CityTravelGuidAdapter extends BaseAdapter {

	private Context myContext = null;
	private ArrayList<CityTravelGuidVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;

	public CityTravelGuidAdapter(Context context) {
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
	}

	public void setDataSource(ArrayList<CityTravelGuidVO> list) {
		// A null list is ignored, so the previous list, or none, stays in place.
		if (null != list) {
			mListSource = list;
		}
	}

	@Override
	public int getCount() {
		return mListSource == null ? 0 : mListSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mListSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityTravelGuidVO row = mListSource.get(position);
		// A recycled row is reused when given, so its picture must be reset and retagged each
		// time.
		View view = convertView != null ? convertView : View.inflate(myContext, R.layout.city_travel_guid_item, null);
		final ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		avatar.setImageResource(R.drawable.loading);
		final String imgUrl = row.getImg();
		avatar.setTag(imgUrl);
		mLazyImageLoader.loadDrawable(imgUrl, true, new LazyImageLoader.LazyImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// This is an identity comparison. A view rebound to another row holds a different
				// string object, so the late result is dropped.
				if (avatar.getTag() != imgUrl) {
					return;
				}
				if (null != imageDrawable) {
					avatar.setImageDrawable(imageDrawable);
				} else {
					// A failed load shows the not-found picture instead of leaving the loading
					// one.
					avatar.setImageResource(R.drawable.image_not_found_s);
				}
			}
		});
		((TextView) view.findViewById(R.id.title)).setText(row.getTitle());
		((TextView) view.findViewById(R.id.content)).setText(row.getDesc());
		return view;
	}
}
