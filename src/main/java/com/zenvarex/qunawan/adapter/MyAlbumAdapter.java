/*
 * Shows one thumbnail per PicVO in the my_album_grid_item cells of a grid. Each cell first gets a
 * loading picture. The LazyImageLoader then fills it once the picture arrives from the url
 * rewritten by Tools.replacePicUrl_C.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.PicVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的相册: my_album_grid_item 中显示每张图片的小图
 */
public class MyAlbumAdapter extends BaseAdapter {
	private Context myContext = null;
	private List<PicVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader;

	public MyAlbumAdapter(Context context, GridView gridView) {
		myContext = context;
		mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);
	}

	public void setDataSource(ArrayList<PicVO> values) {
		// A null list is ignored, so the previous list stays shown.
		if (values != null) {
			mListSource = values;
		}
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

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.my_album_grid_item, null);
		}
		final ImageView image = (ImageView) convertView.findViewById(R.id.imageView);
		String url = Tools.replacePicUrl_C(mListSource.get(position).getUrl());
		// The rewritten url becomes the tag so the callback below can match the picture to its
		// cell.
		image.setTag(url);
		image.setImageResource(R.drawable.loading);
		mLazyImageLoader.loadDrawable(url, true, new LazyImageLoader.LazyImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The url is compared with equals against the current tag. A cell recycled for
				// another position holds a different url, so a late picture is dropped. A null
				// picture leaves the loading image in place.
				if (imageDrawable != null && imageUrl != null && imageUrl.equals(image.getTag())) {
					image.setImageDrawable(imageDrawable);
				}
			}
		});
		return convertView;
	}
}
