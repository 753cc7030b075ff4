/*
 * Supplies image views for a gallery, one per Pictrue in the list. getView builds a fresh 100 by
 * 100 view for each position. onImageAsync then tags that view with the image URL and shows a
 * cached drawable at once, or the app icon until the loader's callback delivers the image.
 */
package com.zenvarex.qunawan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zenvarex.qunawan.R;
import com.zenvarex.qunawan.util.Constants;
import com.zenvarex.qunawan.util.LazyImageLoader;
import com.zenvarex.qunawan.util.Tools;
import com.zenvarex.qunawan.vo.Pictrue;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private ArrayList<Pictrue> pictrues;
	private String filePath = Constants.KEY_ICON_PATH;
	private Context context;
	private LazyImageLoader mLazyImageLoader;

	public ImageAdapter(Context context) {
		this.context = context;
		mLazyImageLoader = new LazyImageLoader(true, filePath);
	}

	/**
	 * A null list is ignored. setDataSource must run before the gallery asks for the count, since
	 * getCount reads the list directly.
	 */
	public void setDataSource(ArrayList<Pictrue> values) {
		if (values != null) {
			pictrues = values;
		}
	}

	public int getCount() {
		return pictrues.size();
	}

	/**
	 * Returns the position itself rather than the Pictrue stored at it.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Pictrue pic = pictrues.get(position);
		String photoUrl = pic.getUrl_pic();
		// The image loaded is the URL that Tools.replacePicUrl_C derives from the picture's URL,
		// not that URL itself.
		String smallImagePath = Tools.replacePicUrl_C(photoUrl);
		/* 开始异步加载图片资源 */
		ImageView whichImage = new ImageView(context);
		onImageAsync(whichImage, smallImagePath);
		whichImage.setLayoutParams(new Gallery.LayoutParams(100, 100));
		whichImage.setScaleType(ImageView.ScaleType.FIT_XY);
		return whichImage;
	}

	private void onImageAsync(final ImageView whichImage,
			final String imageUrl) {
		whichImage.setTag(imageUrl);
		Drawable cachedImage = mLazyImageLoader.loadDrawable(imageUrl, true,
				new LazyImageLoader.LazyImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// findViewWithTag on this view returns the view itself only while its tag
						// still equals the loaded URL, so a result for a view whose tag has
						// changed is dropped.
						ImageView imageViewByTag = (ImageView) whichImage
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// A null return means no cached drawable yet, so the icon shows until the callback
		// delivers one.
		if (cachedImage == null) {
			whichImage.setImageResource(R.drawable.icon);
		} else {
			whichImage.setImageDrawable(cachedImage);
		}
	}
}
