/*
 * Binds PlayVO rows into lyq_plays_list_item views, each with a picture, a title and a
 * description. setDataSource supplies the list. getView inflates or reuses a row and shows a
 * loading picture. It then asks the LazyImageLoader for the real picture, and the callback only
 * touches the ImageView while it still belongs to that row.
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
import com.zenvarex.qunawan.vo.PlayVO;

import java.util.ArrayList;

/**
 * 旅游圈玩法列表: binds the plays of LYQCatalogPlaysActivity (title, picture, description) to
 * lyq_plays_list_item.
 */
public class LYQPlaysAdapter extends BaseAdapter {
	private Context myContext = null;
	private ArrayList<PlayVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;

	public LYQPlaysAdapter(Context context) {
		myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
	}

	/**
	 * A null list is ignored, so the rows already shown stay in place instead of the list being
	 * emptied.
	 */
	public void setDataSource(ArrayList<PlayVO> values) {
		if (values != null)
			mListSource = values;
	}

	public int getCount() {
		return (mListSource == null ? 0 : mListSource.size());
	}

	public Object getItem(int position) {
		return mListSource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		PlayVO row = mListSource.get(position);
		if (view == null)
			view = View.inflate(myContext, R.layout.lyq_plays_list_item, null);
		final ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		avatar.setImageResource(R.drawable.loading);
		final String url = row.getUrl();
		// The url is stored as the tag so the callback can tell whether the view has been recycled
		// for another row in the meantime.
		avatar.setTag(url);
		try {
			mLazyImageLoader.loadDrawable(url, true, new LazyImageLoader.LazyImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// This is a reference comparison: once the view is reused, setTag receives
					// another row's url object, so a late picture for the old row is dropped.
					if (avatar.getTag() != url)
						return;
					// A failed load replaces the loading picture with the not-found one.
					if (imageDrawable != null)
						avatar.setImageDrawable(imageDrawable);
					else
						avatar.setImageResource(R.drawable.image_not_found_s);
				}
			});
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 离线下载的玩法把标题存在name里
		((TextView) view.findViewById(R.id.title)).setText(row.getTitle() != null ? row.getTitle() : row.getName());
		((TextView) view.findViewById(R.id.desc)).setText(row.getDesc());
		return view;
	}
}
