/*
 * Shows themes in a grid, each theme_type_list_item cell holding the theme's picture and title.
 * getView inflates or reuses a cell and shows the loading picture. It tags the ImageView with the
 * picture url and asks the LazyImageLoader, whose callback sets the picture only while the tag is
 * still that url.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.ThemeVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the theme catalogue (ThemeListActivity) and the theme tab of NearVisitActivity:
 * the theme's picture and title.
 */
public class ThemeListAdapter extends BaseAdapter {

	private Context myContext = null;
	private List<ThemeVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;

	public ThemeListAdapter(Context context, GridView gridView) {
		super();
		this.myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
	}

	public void setDataSource(ArrayList<ThemeVO> list) {
		// A null list is ignored, keeping the previous themes.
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
		// An out-of-range position, or no list at all, gives null instead of an exception.
		return mListSource != null && position >= 0 && position < mListSource.size() ? mListSource.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeVO row = mListSource.get(position);
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.theme_type_list_item, null);
		}
		final ImageView image = (ImageView) convertView.findViewById(R.id.image);
		image.setImageResource(R.drawable.loading);
		final String url = row.getImg();
		image.setTag(url);
		try {
			mLazyImageLoader.loadDrawable(url, true, new LazyImageLoader.LazyImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// This compares by reference with the captured url. After reuse the tag holds
					// another row's url, so the late picture is skipped. A null picture leaves the
					// loading image.
					if (imageDrawable != null && image.getTag() == url) {
						image.setImageDrawable(imageDrawable);
					}
				}
			});
		} catch (OutOfMemoryError e) {
			// Errors from the loader are only printed, so the title below is still set.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) convertView.findViewById(R.id.title)).setText(row.getTitle());
		return convertView;
	}
}
