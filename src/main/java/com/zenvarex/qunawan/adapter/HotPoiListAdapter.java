/*
 * Fills hotpoi_list_item rows from PoiVO entries. It reuses recycled views and loads each picture
 * lazily, and a tag check drops results meant for an earlier row.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.PoiVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the places of a hot theme or season (HotPoiListActivity): picture, title and
 * description, as getHotPOIList fills them.
 */
public class HotPoiListAdapter extends BaseAdapter {

	private Context myContext = null;
	private List<PoiVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;

	public HotPoiListAdapter(Context context, ListView listView) {
		super();
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
	}

	/**
	 * A null list is ignored, and the previous list stays.
	 */
	public void setDataSource(ArrayList<PoiVO> list) {
		if (list != null) {
			this.mListSource = list;
		}
	}

	@Override
	public int getCount() {
		return mListSource == null ? 0 : mListSource.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null instead of throwing when there is no list or the position is out of range.
		return mListSource != null && position >= 0 && position < mListSource.size() ? mListSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiVO row = mListSource.get(position);
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.hotpoi_list_item, null);
		}
		final ImageView image = (ImageView) convertView.findViewById(R.id.image);
		final String imgUrl = row.getImg();
		image.setTag(imgUrl);
		// Reset so that a recycled row does not show its old picture while the new one loads.
		image.setImageResource(R.drawable.loading);
		try {
			mLazyImageLoader.loadDrawable(imgUrl, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					Object tag = image.getTag();
					// A null-safe match: a row without a URL accepts a result only while its tag
					// is still null, and otherwise the URL must equal the current tag.
					if (imageDrawable != null && (imgUrl == null ? tag == null : imgUrl.equals(tag))) {
						image.setImageDrawable(imageDrawable);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) convertView.findViewById(R.id.title)).setText(row.getTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(row.getDesc());
		return convertView;
	}
}
