/*
 * Fills a grid with square thumbnails, one per PicVO, each cell a plain ImageView built in code.
 * getView tags each cell with its picture url. The LazyImageLoader callback looks the cell up in
 * the GridView by that tag, so a picture for a cell already reused by another position finds no
 * view. A drawable that loadDrawable returns at once is set directly.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.vo.PicVO;
import com.zenvarex.qunawan.vo.StorageVO;

import java.util.ArrayList;

/**
 * 景点相册:一格一张图片的缩略图,图片到了以后按地址标签找回它的格子
 */
public class PoiAlbumAdapter extends BaseAdapter {
	private Context mContext;
	private GridView mGridView;
	private ArrayList<PicVO> mListSource = null;
	private LazyImageLoader mLazyImageLoader = new LazyImageLoader(true, Constants.KEY_ICON_PATH);

	public PoiAlbumAdapter(Context context, GridView gridView) {
		mContext = context;
		mGridView = gridView;
	}

	public void setDataSource(ArrayList<PicVO> list) {
		// Null is accepted here and makes getCount return 0.
		mListSource = list;
	}

	public int getCount() {
		return mListSource == null ? 0 : mListSource.size();
	}

	public Object getItem(int position) {
		return mListSource.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Fits three cells across, minus a margin: a 720-pixel screen gives 720 / 3 - 10 = 230
			// pixels. Without a known screen width, 150 is used.
			int size = StorageVO.screenWidth > 0 ? StorageVO.screenWidth / 3 - 10 : 150;
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		String url = mListSource.get(position).getUrl();
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.loading);
		Drawable cached = mLazyImageLoader.loadDrawable(url, true, new LazyImageLoader.LazyImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView view = (ImageView) mGridView.findViewWithTag(imageUrl);
				if (view != null) {
					if (imageDrawable != null) {
						view.setImageDrawable(imageDrawable);
					} else {
						// A failed load shows the not-found picture in place of the loading one.
						view.setImageResource(R.drawable.image_not_found_s);
					}
				}
			}
		});
		if (cached != null) {
			imageView.setImageDrawable(cached);
		}
		return imageView;
	}
}
